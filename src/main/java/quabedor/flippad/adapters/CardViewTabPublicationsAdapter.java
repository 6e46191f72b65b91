/*
 * Lists Publication records as cards, each showing a cover, a title joined from title and
 * subtitle, and an HTML description clipped to a line count from resources. The caller's list
 * changes in place through remove, clear, addPublication and addPublications, and each one sends
 * the matching notify call so only the affected rows change. Tapping a card hands its publication
 * to the host activity's description dialog. The shared image loader is used here but never
 * initialized; among these files, the news adapter's onCreateViewHolder is the only place that
 * calls init.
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
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.database.Publication;
import quabedor.flippad.function.HtmlTagHandler;

public class CardViewTabPublicationsAdapter extends RecyclerView.Adapter<CardViewTabPublicationsAdapter.ViewHolder> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private List<Publication> catalogsList;
    private int rowLayout;
    private HomeActivityMulti mAct;
    DisplayImageOptions options;

    public CardViewTabPublicationsAdapter(List<Publication> catalogsList, int rowLayout, HomeActivityMulti mAct) {
        this.catalogsList = catalogsList;
        this.rowLayout = rowLayout;
        this.mAct = mAct;

        // Uses the same placeholders, in-memory and disk caching, and RGB_565 decoding as the news
        // cards.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_loading)
                .showImageForEmptyUri(R.drawable.cover_notfound)
                .showImageOnFail(R.drawable.cover_notfound)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void remove(Publication catalog) {
        // The publication must be in the list; for an absent one indexOf gives -1 and remove(-1)
        // throws.
        int position = catalogsList.indexOf(catalog);
        catalogsList.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int size = catalogsList.size();
        if (size > 0) {
            // Empties the list head-first, then reports all rows in one range; nothing is sent for
            // an empty list.
            for (int i = 0; i < size; i++) {
                catalogsList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void addPublication(Publication catalog) {

        // The new row's position is the size before the add.
        int position = catalogsList.size();
        catalogsList.add(catalog);
        notifyItemInserted(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView publicationCard;
        public ImageView publicationCover;
        public TextView publicationTitle;
        public TextView publicationDescription;

        public ViewHolder(View v) {
            super(v);
            publicationCard = (CardView) itemView.findViewById(R.id.publicationCard);
            publicationCard.setPreventCornerOverlap(false);
            float card_elevation = publicationCard.getCardElevation();

            publicationCover = (ImageView) itemView.findViewById(R.id.publicationCover);
            publicationTitle = (TextView) itemView.findViewById(R.id.publicationTitle);
            publicationDescription = (TextView) itemView.findViewById(R.id.publicationSubtitle);
        }
    }

    public void addPublications(List<Publication> catalogs) {
        // Rows are appended, so the range starts at the old size: with 10 rows and 5 new ones,
        // positions 10 to 14 are reported.
        int start = catalogsList.size();
        catalogsList.addAll(catalogs);
        notifyItemRangeInserted(start, catalogs.size());
    }

    @Override
    public CardViewTabPublicationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Publication publication = catalogsList.get(position);
        imageLoader.displayImage(publication.getCoverurl(), holder.publicationCover, options);
        if (holder.publicationTitle != null) {
            // Title and subtitle are joined with one space and parsed as a single HTML string.
            holder.publicationTitle.setText(Html.fromHtml(publication.getTitle() + ' ' + publication.getSubtitle()));
        }
        if (holder.publicationDescription != null) {
            holder.publicationDescription.setEllipsize(TextUtils.TruncateAt.END);
            // The line limit is a string resource parsed as an integer, so a non-numeric value
            // throws NumberFormatException during binding.
            holder.publicationDescription.setMaxLines(Integer.valueOf(mAct.getResources().getString(R.string.multi_description_lines_height)));
            // HtmlTagHandler receives the tags that the framework's HTML parser does not handle
            // itself.
            holder.publicationDescription.setText(Html.fromHtml(publication.getDescription(), null, new HtmlTagHandler()));
        }
        // A new listener is set on every bind and captures this row's publication, so a recycled
        // card opens the item it now shows rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.animateDialogDescription(publication);
            }
        });
    }

    @Override
    public int getItemCount() {
        return catalogsList == null ? 0 : catalogsList.size();
    }
}
