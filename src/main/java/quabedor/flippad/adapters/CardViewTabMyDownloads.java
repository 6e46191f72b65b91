/*
 * Lists downloaded publications as cards and lets a maintainer remove one, together with its files
 * on disk. remove builds the download folder path from the app's files directory and the
 * publication's download URL, then shows a confirmation dialog and returns. Only the Yes button
 * deletes the folder recursively and takes the row out, with a notification. clear, addPublication
 * and addPublications change the list held by reference and notify. Binding sets the cover and the
 * title, and a tap on a card calls the activity's description dialog.
 */
package quabedor.flippad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.database.Publication;
import quabedor.flippad.function.HtmlTagHandler;

public class CardViewTabMyDownloads extends RecyclerView.Adapter<CardViewTabMyDownloads.ViewHolder>
{
    @SuppressWarnings("unused")
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Placeholders, both caches and RGB_565 bitmaps, shared by every bind.
     */
    DisplayImageOptions options;
    private List<Publication> catalogsList;
    private int rowLayout;
    private HomeActivityMulti mAct;

    public CardViewTabMyDownloads(List<Publication> catalogsList, int rowLayout, HomeActivityMulti homeActivityMulti)
    {
        this.catalogsList = catalogsList;
        this.rowLayout = rowLayout;
        this.mAct = homeActivityMulti;

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_loading)
                .showImageForEmptyUri(R.drawable.cover_notfound)
                .showImageOnFail(R.drawable.cover_notfound)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The folder is filesDir/dl_foldername/dl_folderdocs/<name>, where name is the grandparent
     * directory of the download URL's path. For example, a path ending "abc/pages/file.pdf" gives
     * "abc". The method returns once the dialog is shown; nothing is deleted until the user
     * confirms.
     */
    public void remove(Publication product, Context ctx, Activity act)
    {
        String pathDownloads = ctx.getFilesDir().toString()+ File.separator
                               +ctx.getResources().getString(R.string.dl_foldername)+ File.separator
                               +ctx.getResources().getString(R.string.dl_folderdocs);
        File currentFile = new File(product.getDownloadurl());
        pathDownloads = pathDownloads+ File.separator +currentFile.getParentFile().getParentFile().getName();
        File currentDownloadPath = new File(pathDownloads);

        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        dialog.setTitle(R.string.config_manage_publication_delete_dialog_title);
        dialog.setMessage(R.string.config_manage_publication_delete_dialog_description);
        // The path and the product are captured, so the handler acts on the publication that was
        // passed in, whatever the list holds later.
        dialog.setPositiveButton(R.string.dialog_receive_push_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The index is looked up at confirmation time, because the list can change while
                // the dialog is open, and the row may have left it. The files go in either case.
                DeleteRecursive(currentDownloadPath);
                int position = catalogsList.indexOf(product);
                if (position != -1)
                {
                    catalogsList.remove(position);
                    notifyItemRemoved(position);
                }
            }
        });
        // No does nothing beyond the dialog's own dismissal.
        dialog.setNegativeButton(R.string.dialog_receive_push_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // Logs the index as it is while the dialog is still open.
        Log.d("DELETE","Position : "+catalogsList.indexOf(product));
    }

    public void clear()
    {
        // Empties the list by removing index 0 size times, then sends one range notification. For
        // example, 3 items give (0, 3). An empty list sends nothing.
        int size = this.catalogsList.size();

        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                catalogsList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }

    }

    public void addPublication(Publication product)
    {
        // The old size is the new index: with 2 items the product goes in at 2.
        int position = catalogsList.size();
        Log.d("ADDPUBLICATION","Position : "+position);
        catalogsList.add(product);
        notifyItemInserted(position);
    }

    public void addPublications(List<Publication> list)
    {
        // The start is read before addAll. For example, 2 items plus 4 new ones notify (2, 4).
        int start = catalogsList.size();
        catalogsList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }


    /**
     * Looks up the card, cover and title once per holder. The bind checks for null before using
     * each text view or button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView downloads_publicationCover;
        public TextView downloads_publicationTitle;
        public TextView downloads_publicationDescription;
        public CardView downloads_publicationCard;
        public ActionProcessButton downloads_publicationDelete;

        public ViewHolder(View v)
        {
            super(v);

            downloads_publicationCard = (CardView) v.findViewById(R.id.publicationCard);
            // Content is not inset to keep clear of the rounded corners.
            downloads_publicationCard.setPreventCornerOverlap(false);
            downloads_publicationCard.getCardElevation();
            downloads_publicationCover = (ImageView) v.findViewById(R.id.publicationCover);
            downloads_publicationTitle = (TextView) v.findViewById(R.id.publicationTitle);
        }
    }

    @Override
    public CardViewTabMyDownloads.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new CardViewTabMyDownloads.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final CardViewTabMyDownloads.ViewHolder viewHolder, int position)
    {
        // Final so the click listener captures this binding's publication.
        final Publication publication = catalogsList.get(position);
        Log.d("onBindViewHolder",""+position);
        imageLoader.displayImage(publication.getCoverurl(), viewHolder.downloads_publicationCover, options);

        if (viewHolder.downloads_publicationTitle != null)
        {
            // Title and subtitle joined by a space, then parsed as HTML.
            viewHolder.downloads_publicationTitle.setText(Html.fromHtml(publication.getTitle()+" "+publication.getSubtitle()));
        }
        if (viewHolder.downloads_publicationDescription != null)
        {
            viewHolder.downloads_publicationDescription.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.downloads_publicationDescription.
                    setMaxLines(Integer.valueOf(mAct.getResources().getString(R.string.multi_description_lines_height)));
            viewHolder.downloads_publicationDescription.setText(Html.fromHtml(publication.getDescription(), null, new HtmlTagHandler()));
        }
        if (viewHolder.downloads_publicationDelete != null)
        {
            viewHolder.downloads_publicationDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    catalogsList.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }


        // Replaced on every bind, so a recycled row opens the publication it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                mAct.animateDialogDescription(publication);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as no rows.
        return (null == catalogsList) ? 0 : catalogsList.size();
    }

    /**
     * Deletes depth-first. Files in a directory are deleted, subdirectories are handled by a
     * recursive call, and the node itself goes last, because a directory can only be deleted once
     * it is empty. A failed file delete is logged and the walk continues. A path that does not
     * exist skips the loop, and its delete simply returns false.
     */
    void DeleteRecursive(File fileOrDirectory)
    {
        Log.d("DeleteRecursive","DELETEPREVIOUS TOP" + fileOrDirectory.getPath());

        if (fileOrDirectory.isDirectory())
        {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++)
            {
                File currentFile = new File(fileOrDirectory, children[i]);
                if(currentFile.isDirectory())
                {
                    Log.d("DeleteRecursive","Recursive Call" + currentFile.getPath());
                    DeleteRecursive(currentFile);
                }
                else
                {
                    Log.d("DeleteRecursive","Delete File" + currentFile.getPath());
                    if(!currentFile.delete())
                    {
                        Log.d("DeleteRecursive","DELETE FAIL");
                    }
                }

            }
        }
        // The return value is not checked, so a directory that still holds a file whose delete
        // failed stays in place silently.
        fileOrDirectory.delete();

    }
}
