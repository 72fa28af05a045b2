/*
 * Shows saved Link records in a RecyclerView, one link_display row per record, with the record's
 * name and a Dropbox or Drive icon chosen from its type. Each row has two buttons that rebuild a
 * sharing or a download URL from the stored id and copy it to the clipboard. Tapping the row or
 * its info button opens LinkDetails with the record's fields. The list is null until updateData
 * supplies one, and every update redraws all rows.
 */
package com.torrarix.linkmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolderClass> {

    Context context;
    /**
     * Null until updateData is called; getItemCount reports 0 while it is null, so
     * onBindViewHolder is not reached before then.
     */
    List<Link> data;

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_display, parent, false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClass holder, int position) {
        Link link = data.get(position);

        final String id = link.getId();
        String name = link.getName();
        final String date = link.getDateTime();
        int pk = link.getPk();
        int type = link.getType();

        holder.linkName.setText(name);

        if (type == Link.DROP_BOX) {
            holder.imageType.setBackgroundResource(R.drawable.ic_dropbox);

        } else if (type == Link.GOOGLE_DRIVE) {
            holder.imageType.setBackgroundResource(R.drawable.ic_drive);
        }

        // Listeners are set anew on every bind, so a recycled holder always acts on the record now
        // at this position rather than the one it showed before.
        holder.sharingLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sharingLinkCreated = "";


                // Only the two known types build a URL; for any other type the empty string set
                // above is copied.
                if (type == Link.DROP_BOX) {

                    sharingLinkCreated = createDropboxSharingLinkById(id);
                } else if (type == Link.GOOGLE_DRIVE) {

                    sharingLinkCreated = createDriveSharinglinkById(id);
                }

                copy(sharingLinkCreated);
                Toast.makeText(context, "Sharing Link copied to clipboard", Toast.LENGTH_SHORT).show();

            }
        });

        holder.downloadLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String downloadLinkCreated = "";

                if (type == Link.DROP_BOX) {
                    downloadLinkCreated = createDropboxDownloadLinkById(id);

                } else if (type == Link.GOOGLE_DRIVE) {
                    downloadLinkCreated = createDriveDownloadLinkById(id);

                }

                copy(downloadLinkCreated);
                Toast.makeText(context, "Download Link copied to clipboard", Toast.LENGTH_SHORT).show();

            }
        });


        // LinkDetails receives id, name, date, pk and type under these keys. The row and its info
        // button share one listener, so both open the same details.
        View.OnClickListener openDetails = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LinkDetails.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                intent.putExtra("date", date);
                intent.putExtra("pk", pk);
                intent.putExtra("type", type);

                context.startActivity(intent);
            }
        };
        holder.constraintLayout.setOnClickListener(openDetails);
        holder.info.setOnClickListener(openDetails);


    }


    public void updateData(List<Link> data) {
        this.data = data;
        // notifyDataSetChanged computes no per-item difference, so replacing the list simply
        // rebinds every visible holder.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            System.out.println("aaa data null");
            return 0;
        } else {
            System.out.println("aaa data size " + data.size());
            return data.size();
        }
    }


    /**
     * Looks up each row's views once when the holder is created, so binding only sets text, icon
     * and listeners.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder {

        TextView linkName;
        ImageButton downloadLink;
        ImageButton sharingLink;
        ImageButton info;
        ImageView imageType;

        ConstraintLayout constraintLayout;

        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            linkName = itemView.findViewById(R.id.link_name);
            sharingLink = itemView.findViewById(R.id.button_share);
            downloadLink = itemView.findViewById(R.id.button_download);
            constraintLayout = itemView.findViewById(R.id.constr);
            info = itemView.findViewById(R.id.button_info);
            imageType = itemView.findViewById(R.id.image_type);

        }
    }

    public static String createDriveSharinglinkById(String id) {
        return "https://drive.google.com/open?id=" + id;
    }

    public String createDriveDownloadLinkById(String id) {
        return "https://drive.google.com/uc?export=download&id=" + id;

    }

    public String createDropboxDownloadLinkById(String id) {
        return String.format("https://www.dropbox.com/%s?dl=1", id);
    }

    public String createDropboxSharingLinkById(String id) {
        return String.format("https://www.dropbox.com/%s?dl=0", id);
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "Source Text". Any exception is
     * dropped, and the callers show their toast either way.
     */
    public void copy(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Source Text", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }

    }
}
