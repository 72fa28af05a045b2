/*
 * Turns a pasted Google Drive or Dropbox link into a direct-download URL, shows it, and saves the
 * link through LinkViewModel with the current date. The convert button classifies the input text
 * and extracts the file id. It builds the download URL from that id, inserts a Link and offers an
 * Edit action that opens LinkDetails. A link handed over at construction goes through the same
 * steps as soon as the view is built. Other buttons paste into, copy from, launch or share the two
 * text fields. The clipboard, toast, snackbar and details helpers use the MainActivity stored by
 * setContext.
 */
package com.torrarix.linkmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

public class downloadLinkFragment extends Fragment {
    MainActivity context;
    /**
     * Set after each invalid conversion and cleared only once it has opened Information, so every
     * invalid attempt after the first also opens that screen.
     */
    boolean launchInformation = false;
    /**
     * A link passed in from outside. It and isLinkAvailable are cleared once the link has been
     * converted and saved, so a later onCreateView on the same instance does not save it twice.
     */
    String splashScreenLink = "";
    boolean isLinkAvailable = false;

    LinkViewModel linkViewModel;

    public downloadLinkFragment(LinkViewModel linkViewModel, boolean isLinkAvailable, String splashScreenLink) {
        this.linkViewModel = linkViewModel;
        this.isLinkAvailable = isLinkAvailable;
        this.splashScreenLink = splashScreenLink;
    }

    /**
     * The system needs a public no-argument constructor to re-create a fragment; an instance made
     * this way has no pending link.
     */
    public downloadLinkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_link, container, false);
        // A fragment that the system re-creates gets its ViewModel here, once it is attached.
        if (linkViewModel == null) linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);

        final EditText in = view.findViewById(R.id.down_in);
        final EditText out = view.findViewById(R.id.down_out);

        Button pasteIn = view.findViewById(R.id.paste_in_1);
        pasteIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = paste();
                in.setText(clip);


            }
        });

        Button copyInButton = view.findViewById(R.id.copy_in_1);
        copyInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = in.getText().toString();
                copy(text);

            }
        });

        Button convert = view.findViewById(R.id.convert_in_1);
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String link = in.getText().toString();

                // A LinkException from either extractor is only printed, which leaves the output
                // field and the store unchanged and shows no message; only an unrecognised type
                // reaches invalidLink.
                int type = checkLinkType(link);

                if (type == Link.GOOGLE_DRIVE) {
                    try {
                        String id = extractGoogleDriveId(link);
                        String downloadLink = createDriveDownloadLinkById(id);
                        out.setText(downloadLink);
                        // The extracted id is saved, not the pasted text, and the list adapter
                        // rebuilds both URL forms from that id.
                        Link linkModel = new Link(id, MainActivity.getDateString(), Link.GOOGLE_DRIVE);
                        linkViewModel.insert(linkModel);
                        linkInserted(linkModel);
                    } catch (LinkException e) {
                        e.printStackTrace();

                    }
                } else if (type == Link.DROP_BOX) {
                    try {
                        String id = extractDropboxId(link);
                        String downloadLink = createDropboxDownloadLinkById(id);
                        out.setText(downloadLink);
                        Link linkModel = new Link(id, MainActivity.getDateString(), Link.DROP_BOX);
                        linkViewModel.insert(linkModel);
                        linkInserted(linkModel);
                    } catch (LinkException e) {
                        e.printStackTrace();

                    }
                } else {
                    invalidLink();
                }

            }
        });

        Button copyOutButton = view.findViewById(R.id.copy_out_1);
        copyOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = out.getText().toString();
                copy(text);

            }
        });

        Button launchButton = view.findViewById(R.id.launch_out_1);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = out.getText().toString();
                launch(link);

            }
        });

        Button shareButton = view.findViewById(R.id.share_out_1);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = out.getText().toString();
                share(text);

            }
        });
        Button clear = view.findViewById(R.id.clear_1);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in.setText("");
                out.setText("");
            }
        });


        //autoPaste
        if (isLinkAvailable) {
            // The pending link goes through the same extract-and-build steps as the convert
            // button, but the input field then shows the rebuilt sharing URL instead of the
            // original text.
            int type = checkLinkType(splashScreenLink);
            String sharingLink;
            String downLink;
            Link linkModel;
            String id = null;
            if (type == Link.GOOGLE_DRIVE) {

                try {
                    id = extractGoogleDriveId(splashScreenLink);
                    sharingLink = createDriveSharinglinkById(id);
                    downLink = createDriveDownloadLinkById(id);

                    in.setText(sharingLink);
                    out.setText(downLink);

                    linkModel = new Link(id, MainActivity.getDateString(), Link.GOOGLE_DRIVE);
                    this.linkViewModel.insert(linkModel);
                    linkInserted(linkModel);


                    // Cleared only on success: a failed extraction or an unrecognised type leaves
                    // the link pending, so it is tried again the next time the view is created.
                    isLinkAvailable = false;
                    splashScreenLink = "";
                } catch (LinkException e) {
                    e.printStackTrace();
                }

            } else if (type == Link.DROP_BOX) {

                try {
                    id = extractDropboxId(splashScreenLink);
                    sharingLink = createDropboxSharingLinkById(id);
                    downLink = createDropboxDownloadLinkById(id);

                    in.setText(sharingLink);
                    out.setText(downLink);

                    linkModel = new Link(id, MainActivity.getDateString(), Link.DROP_BOX);
                    this.linkViewModel.insert(linkModel);
                    linkInserted(linkModel);

                    isLinkAvailable = false;
                    splashScreenLink = "";

                } catch (LinkException e) {
                    e.printStackTrace();
                }

            }


        }

        return view;
    }

    /**
     * Trace: the first invalid attempt only shows the toast and sets the flag. The second finds
     * the flag set, opens Information and clears the flag, then shows the toast and sets the flag
     * again, so each later attempt opens Information too. A successful conversion does not reset
     * the flag.
     */
    public void invalidLink() {
        if (this.launchInformation) {
            this.startActivity(new Intent(context, Information.class));
            this.launchInformation = false;
        }
        Toast.makeText(context, "Invalid Link", Toast.LENGTH_SHORT).show();
        this.launchInformation = true;
    }


    /**
     * Returns this so the call can be chained onto construction.
     */
    public downloadLinkFragment setContext(MainActivity context) {
        this.context = context;

        return this;
    }

    /**
     * The toast echoes the copied text; when anything throws, nothing is copied and no toast
     * appears.
     */
    public void copy(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Source Text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, text + "\nCopied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

    }

    public String paste() {
        String clip = "";
        ClipboardManager clipboard;
        ClipData.Item clipboardItem;

        // Two stages: a missing clipboard service or primary clip shows a toast and returns the
        // empty string, while an item without text fails silently in the second try and also
        // returns the empty string.
        try {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardItem = clipboard.getPrimaryClip().getItemAt(0);
        } catch (Exception e) {
            Toast.makeText(context, "Failed to access clipboard", Toast.LENGTH_SHORT).show();
            return "";
        }

        try {
            clip = clipboardItem.getText().toString();
        } catch (Exception e) {
        }


        return clip;
    }

    public void launch(String link) {
        try {
            // Any exception from parsing or starting the activity is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    public void share(String text) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        // The send intent is started directly, without a chooser.
        startActivity(sendIntent);

    }

    public String createDropboxDownloadLinkById(String id) {
        return String.format("https://www.dropbox.com/%s?dl=1", id);
    }

    public String createDropboxSharingLinkById(String id) {

        return String.format("https://www.dropbox.com/%s?dl=0", id);
    }

    public int checkLinkType(String link) {

        if (link == null) return 0;

        if (link.toLowerCase().contains("docs.google.com") || link.toLowerCase().contains("drive.google.com")) {
            return Link.GOOGLE_DRIVE;
        } else if (link.toLowerCase().contains("dropbox.com")) {
            return Link.DROP_BOX;
        }
        return 0;

    }

    public String createDriveDownloadLinkById(String id) {
        return "https://drive.google.com/uc?export=download&id=" + id;

    }

    public String extractDropboxId(String link) throws LinkException {

        // The host test lower-cases the link and the split uses (?i), so letter case does not
        // matter for Dropbox links.
        if (!link.toLowerCase().contains("dropbox.com/")) {
            throw new LinkException();
        } else {

            String id = link.split("(?i)dropbox.com/", 2)[1].split("\\?", 2)[0];
            if (id.isEmpty()) throw new LinkException();
            return id;
        }

    }

    /**
     * Takes the id after "id=", or failing that after "/d/", stopping at '/', '&', '?' or a space.
     * For example, ".../open?id=XYZ&usp=sharing" and ".../file/d/XYZ/view" both give "XYZ". "id="
     * counts only as a parameter, so "#gid=0" is not an id, and an empty id throws LinkException.
     */
    public String extractGoogleDriveId(String link) throws LinkException {

        String id = "";
        // Unlike checkLinkType, this host test is case-sensitive, so a link whose host is written
        // in capitals is classified as Drive by checkLinkType but throws here.
        if (!(link.contains("docs.google.com") || link.contains("drive.google.com"))) {
            throw new LinkException();
        }

        // matches must cover the whole text, and (?s) lets . match line breaks, so clipboard text
        // spanning several lines is still tested.
        if (link.matches("(?s).*[?&]id=.*")) {

            char[] linkChars = link.split("[?&]id=", 2)[1].toCharArray();
            for (int i = 0; i < linkChars.length; i++) {
                if ((linkChars[i] == '/') || (linkChars[i] == '&') || (linkChars[i] == '?') || (linkChars[i] == ' ')) {
                    break;
                }

                // The id grows one character at a time until a stop character or the end of the
                // text, so anything after a space is dropped.
                id = id + linkChars[i];

            }

        } else if (link.contains("/d/")) {
            char[] linkChars = link.split("/d/", 2)[1].toCharArray();
            for (int i = 0; i < linkChars.length; i++) {
                if ((linkChars[i] == '/') || (linkChars[i] == '&') || (linkChars[i] == '?') || (linkChars[i] == ' ')) {
                    break;
                }

                id = id + linkChars[i];

            }

        } else {
            throw new LinkException();
        }
        // Catches links such as "...?id=&x" or ".../d//", where a stop character comes first and
        // the loop adds nothing.
        if (id.isEmpty()) throw new LinkException();


        return id;
    }

    public static String createDriveSharinglinkById(String id) {
        return "https://drive.google.com/open?id=" + id;
    }


    public void linkInserted(Link link) {
        // The snackbar is attached to MainActivity's coordinator_layout rather than to this
        // fragment's own view.
        Snackbar snackbar = Snackbar.make(context.findViewById(R.id.coordinator_layout), "Link Saved", Snackbar.LENGTH_LONG);
        snackbar.setAction("Edit", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Edit fetches the stored Link by id through the ViewModel callback and
                        // sends its fields under the same keys the list adapter uses, so
                        // LinkDetails receives the stored pk.
                        linkViewModel.getLink(link.getId(), new Callback<Link>() {
                            @Override
                            public void receive(Link linkObject) {
                                Intent intent = new Intent(context, LinkDetails.class);
                                intent.putExtra("id", linkObject.getId());
                                intent.putExtra("name", linkObject.getName());
                                intent.putExtra("date", linkObject.getDateTime());
                                intent.putExtra("pk", linkObject.getPk());
                                intent.putExtra("type", linkObject.getType());

                                System.out.println("aaa pk got=" + linkObject.getPk());
                                context.startActivity(intent);
                            }
                        });

                    }
                }
        );
        snackbar.show();
    }


}
