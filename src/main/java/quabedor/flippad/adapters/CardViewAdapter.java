/*
 * Shows a list of publications as cards in a RecyclerView and keeps that list and the view in
 * step. The list passed to the constructor is held by reference, so every add, remove or clear
 * here changes the caller's list too, and each change is followed by the matching RecyclerView
 * notification. Binding loads the cover asynchronously through the shared image loader, puts
 * HTML-parsed text into whichever text views the row layout has, and sends a tap on a card to the
 * activity's description dialog for that publication.
 */
package quabedor.flippad.adapters;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.database.Publication;
import quabedor.flippad.function.HtmlTagHandler;

public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder>
{
    @SuppressWarnings("unused")
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every bind: a loading placeholder, one not-found drawable for both an empty URL
     * and a failed load, memory and disk caching, and RGB_565 bitmaps at 2 bytes per pixel instead
     * of 4.
     */
    DisplayImageOptions options;
    private List<Publication> catalogsList;
    private int rowLayout;
    private HomeActivityMultiNew mAct;

    public CardViewAdapter(List<Publication> catalogsList, int rowLayout, HomeActivityMultiNew homeActivityMulti)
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
     * The product must be in the list. Its index is read before removal so the notification names
     * the slot it occupied.
     */
    public void remove(Publication product)
    {
        int position = catalogsList.indexOf(product);
        catalogsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removing index 0 once per element empties the list from the front. For example, 3 items give
     * three removals and then one notifyItemRangeRemoved(0, 3). An empty list sends no
     * notification.
     */
    public void clear()
    {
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
        // The old size is the new item's index: with 4 items the product lands at 4.
        int position = catalogsList.size();
        catalogsList.add(product);
        notifyItemInserted(position);
    }

    public void addPublications(List<Publication> list)
    {
        // The start is read before addAll. For example, 5 items plus 3 new ones notify the range
        // (5, 3), which covers positions 5 to 7.
        int start = catalogsList.size();
        catalogsList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }


    /**
     * Looks up the row's views once, when the holder is created. findViewById returns null for an
     * id the layout lacks, which is why bind checks the text views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView publicationCover;
        public TextView publicationTitle;
        public TextView publicationDescription;
        public CardView publicationCard;

        public ViewHolder(View v)
        {
            super(v);

            publicationCard = (CardView) v.findViewById(R.id.publicationCard);
            // Content is not inset to keep clear of the rounded corners.
            publicationCard.setPreventCornerOverlap(false);
            publicationCard.getCardElevation();
            publicationCover = (ImageView) v.findViewById(R.id.publicationCover);
            publicationTitle = (TextView) v.findViewById(R.id.publicationTitle);
            publicationDescription = (TextView) v.findViewById(R.id.publicationSubtitle);
        }
    }

    @Override
    public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CardViewAdapter.ViewHolder viewHolder, int position)
    {
        // Final so the click listener below captures the publication of this binding.
        final Publication publication = catalogsList.get(position);
        imageLoader.displayImage(publication.getCoverurl(), viewHolder.publicationCover, options);

        if (viewHolder.publicationTitle != null)
        {
            // This title view shows the subtitle, parsed as HTML.
            viewHolder.publicationTitle.setText(Html.fromHtml(publication.getSubtitle()));
        }
        if (viewHolder.publicationDescription != null)
        {
            viewHolder.publicationDescription.setEllipsize(TextUtils.TruncateAt.END);
            // The line limit is a number stored as a string resource; text that does not parse as
            // an integer throws NumberFormatException.
            viewHolder.publicationDescription.
                    setMaxLines(Integer.valueOf(mAct.getResources().getString(R.string.multi_description_lines_height)));
            viewHolder.publicationDescription.setText(Html.fromHtml(publication.getDescription(), null, new HtmlTagHandler()));
        }

        // A new listener on every bind, so a recycled row opens the publication it now shows.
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
        return (null == catalogsList) ? 0 : catalogsList.size();
    }
}
