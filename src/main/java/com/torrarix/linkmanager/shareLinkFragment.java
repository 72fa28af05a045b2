/*
 * Turns a pasted Google Drive or Dropbox link into a clean sharing link, shows it in an output
 * field and saves it through a LinkViewModel. onCreateView wires each button to clipboard copy or
 * paste, browser launch, the system share sheet, or the convert handler. The convert handler
 * classifies the input with checkLinkType, pulls out an id, rebuilds a sharing URL from that id,
 * then inserts a Link and shows a snackbar. From that snackbar an Edit action reloads the link and
 * opens LinkDetails. Clipboard, toast and snackbar code use the MainActivity given to setContext,
 * so setContext must be called before the buttons are used.
 */
package com.torrarix.linkmanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

public class shareLinkFragment extends Fragment {

    /**
     * Starts false, so the first invalid link only shows a toast; after that the flag is true
     * again at the end of every call, and a valid conversion never resets it, so each later
     * invalid link also opens Information.
     */
    boolean launchInformation = false;
    LinkViewModel linkViewModel;
    //// Constructor

    public shareLinkFragment(){
    }
    /**
     * Lets the caller hand in a shared ViewModel; the no-argument constructor leaves it null until
     * onCreateView fills it.
     */
    public shareLinkFragment(LinkViewModel linkViewModel){
        this.linkViewModel = linkViewModel;

    }
    /// callbacks
    public void invalidLink(){

        if(this.launchInformation) {
            startActivity(new Intent(context, Information.class));
            this.launchInformation = false;
        }
        // The toast is shown on every call, whether or not Information was just launched.
        Toast.makeText(context,"Invalid Link", Toast.LENGTH_SHORT).show();
        this.launchInformation = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.share_link, container, false);
        // A fragment that the system re-creates gets its ViewModel here, once it is attached.
        if(linkViewModel == null) linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);

        // Link Share Page
        // Elements
        EditText in = view.findViewById(R.id.share_in);
        EditText out = view.findViewById(R.id.share_out);
        Button paste_in = view.findViewById(R.id.paste_in_2);
        Button copy_in = view.findViewById(R.id.copy_in_2);
        Button convert_in = view.findViewById(R.id.convert_in_2);
        Button copy_out = view.findViewById(R.id.copy_out_2);
        Button launch_out = view.findViewById(R.id.launch_out_2);
        Button share_out = view.findViewById(R.id.share_out_2);
        Button clear = view.findViewById(R.id.clear_2);

        // Paste to input Button
        paste_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clipboard_text = paste();
                in.setText(clipboard_text);
            }
        });

        // Copy from input button
        copy_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String raw = in.getText().toString();
                copy(raw);

            }
        });

        // Create link from input button
        /* convert button puts a sharing link for the input link into the output EditText and saves the link */
        convert_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String raw = in.getText().toString();
                // Returns 0 for null or unrecognised text, which falls through to invalidLink.
                int linkType = checkLinkType(raw);
                String listed_link;
                if(linkType == Link.GOOGLE_DRIVE) {
                    try {
                        String id = extractGoogleDriveId(raw);
                        listed_link = createDriveSharinglinkById(id);
                        out.setText(listed_link);
                        // Stores the extracted id, not the typed URL, so the saved link can be
                        // rebuilt in either sharing or download form later.
                        Link link = new Link(id,MainActivity.getDateString(),Link.GOOGLE_DRIVE);
                        linkViewModel.insert(link);
                        linkInserted(link);
                    } catch (LinkException e) {
                        // A link that names a known host but has no extractable id ends here: the
                        // output field is left unchanged, nothing is saved and no toast is shown.
                        e.printStackTrace();
                    }
                } else if(linkType == Link.DROP_BOX) {
                    try {
                        String id = extractDropboxId(raw);
                        listed_link = createDropboxSharingLinkById(id);
                        out.setText(listed_link);
                        Link link = new Link(id,MainActivity.getDateString(),Link.DROP_BOX);
                        linkViewModel.insert(link);
                        linkInserted(link);
                    } catch (LinkException e) {
                        e.printStackTrace();
                    }
                } else {
                    invalidLink();
                }
            }
        });


        // Copy from output button
        copy_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String raw = out.getText().toString();
                copy(raw);

            }
        });

        // launch from output (Open in Browser)
        launch_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String raw = out.getText().toString();
                launch(raw);

            }
        });

        // Share from Output
        share_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String raw = out.getText().toString();
                share(raw);

            }
        });



        // Clear BUtton
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                in.setText("");
                out.setText("");

            }
        });

        return view;

    }

    ///// Externaly called user defined methods
    MainActivity context;
    /**
     * Returns this so the call can be chained onto the constructor. The activity also serves as
     * the lookup root for the snackbar's coordinator_layout.
     */
    public shareLinkFragment setContext(MainActivity context) {
        this.context = context;
        return this;
    }

    //// internaly called user defined methods
    //// Functionality

    /* Basic functionality (Copy, Paste, Launch, Share */
    public void copy(String raw){
        try {
            // Any failure here, such as an unset context, is swallowed, and then no toast appears
            // either.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Source Text", raw);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context,raw + "\nCopied to clipboard",Toast.LENGTH_SHORT).show();
        } catch (Exception e){
        }
    }
    public String paste() {
        ClipData.Item clipboard_item;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
            // Only the first clip item is read; an empty clipboard gives a null clip, whose
            // exception is caught so the user sees a toast and gets an empty string.
            clipboard_item = clipboard.getPrimaryClip().getItemAt(0);
        } catch (Exception e) {
            Toast.makeText(context,"Failed to access clipboard",Toast.LENGTH_SHORT).show();
            return "";
        }
        try {
            // getText is null for items without text, so that case also yields an empty string
            // rather than an error.
            return clipboard_item.getText().toString();
        } catch (Exception e) {
            return "";
        }

    }
    public void launch(String raw) {
        try {
            // Empty or malformed output text still builds an Intent; a missing handler throws, and
            // the exception is swallowed silently.
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(raw));
            startActivity(launchBrowser);

        } catch (Exception e) {
        }

    }
    /**
     * Sends the output text as plain text with ACTION_SEND, so the user picks the receiving app.
     */
    public void share(String raw){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, raw);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    /* Dropbox */
    public String createDropboxDownloadLinkById(String id){
        // The id is the whole path after dropbox.com/, so download and sharing links differ only
        // in dl=1 against dl=0.
        return String.format("https://www.dropbox.com/%s?dl=1",id);
    }
    public String createDropboxSharingLinkById(String id){
        return String.format("https://www.dropbox.com/%s?dl=0",id);
    }
    /* Google Drive */
    public String createDriveDownloadLinkById(String id) {
        return "https://drive.google.com/uc?export=download&id="+id;
    }
    public static String createDriveSharinglinkById(String id) {
        return "https://drive.google.com/open?id="+id;
    }

    /* Link type and id handling */
    public int checkLinkType(String link){
        // Matching is case-insensitive and by substring anywhere in the text; Google hosts are
        // tested first, so text naming both services counts as Drive.
        if(link==null){
            return 0;
        } else if(link.toLowerCase().contains("docs.google.com") || link.toLowerCase().contains("drive.google.com")){
            return Link.GOOGLE_DRIVE;
        } else if(link.toLowerCase().contains("dropbox.com")) {
            return Link.DROP_BOX;
        } else {
            return 0;
        }
    }
    public String extractDropboxId(String link) throws LinkException {
        if (!link.toLowerCase().contains("dropbox.com/"))
            throw new LinkException();
        String id = link.split("(?i)dropbox.com/", 2)[1].split("\\?", 2)[0];
        if (id.isEmpty())
            throw new LinkException();
        return id;
    }
    public String extractGoogleDriveId(String link) throws LinkException {
        if (!link.contains("docs.google.com") && !link.contains("drive.google.com"))
            throw new LinkException();
        char[] linkChars;
        String id = "";
        // "id=" wins over "/d/" when a link has both, but only as a parameter: "#gid=0" is no id.
        if (link.matches("(?s).*[?&]id=.*")){
            linkChars = link.split("[?&]id=", 2)[1].toCharArray();
        } else {
            if(link.contains("/d/"))
                linkChars = link.split("/d/", 2)[1].toCharArray();
            else
                throw new LinkException();
        }
        // Copies characters until the first slash, ampersand, question mark or space; a hash is
        // not a stop, so /d/ABC#x gives ABC#x.
        for(int i = 0;i<linkChars.length;i++) {
            if (linkChars[i] == '/' || linkChars[i] == '&' || linkChars[i] == '?' || linkChars[i] == ' ')
                break;
            else
                id += linkChars[i];
        }
        // Happens when a stop character follows the marker at once, as in ?id=&x or /d//.
        if (id.isEmpty())
            throw new LinkException();
        return id;
    }

    //// Helpers
    public void linkInserted(Link link){

        // The snackbar is attached to the activity's coordinator_layout, so that view must exist
        // in MainActivity's layout.
        Snackbar snackbar = Snackbar.make(context.findViewById(R.id.coordinator_layout), "Link Saved", Snackbar.LENGTH_LONG);
        snackbar.setAction("Edit", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Edit action looks the link up again by id through the ViewModel and builds
                // the LinkDetails extras from the Link the callback receives, not from the object
                // that was just inserted.
                linkViewModel.getLink(link.getId(), new Callback<Link>() {
                    @Override
                    public void receive(Link link) {
                        Intent intent = new Intent(context, LinkDetails.class);
                        // pass intent extras for details
                        intent.putExtra("id", link.getId());
                        intent.putExtra("name", link.getName());
                        intent.putExtra("date",link.getDateTime());
                        intent.putExtra("pk", link.getPk());
                        intent.putExtra("type", link.getType());
                        System.out.println("aaa pk got="+link.getPk());
                        context.startActivity(intent);
                    }
                });
            }
        });
        snackbar.show();
    }


}
