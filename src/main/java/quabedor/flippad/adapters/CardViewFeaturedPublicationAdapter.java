/*
 * Shows a single featured publication as one card, with a subscribe button, and handles the in-app
 * billing callbacks itself. The constructor builds a BillingProcessor with a key from resources
 * and this adapter as its handler, then loads owned purchases. On each bind the subscribe button
 * gets a handler that starts the subscription purchase, but only when the "subscription"
 * preference is false and the processor does not report the subscription; in any other case the
 * button is hidden. The billing callbacks only log. setFeaturedPublication replaces the card and
 * notifies, while clear drops it and leaves notifying to the caller.
 */
package quabedor.flippad.adapters;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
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

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dd.processbutton.iml.ActionProcessButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.database.Publication;
import quabedor.flippad.function.HtmlTagHandler;

public class CardViewFeaturedPublicationAdapter extends RecyclerView.Adapter<CardViewFeaturedPublicationAdapter.ViewHolder> implements BillingProcessor.IBillingHandler{

    @SuppressWarnings("unused")
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Same settings as the list adapters: placeholders, both caches, RGB_565 bitmaps.
     */
    DisplayImageOptions options;
    private Publication publication;
    private int rowLayout;
    private HomeActivityMulti mAct;

    /**
     * Created in the constructor and used both by bind and by the callbacks below.
     */
    private BillingProcessor billingProcessor;

    public CardViewFeaturedPublicationAdapter(Publication publication, int rowLayout, HomeActivityMulti homeActivityMulti)
    {
        this.publication = publication;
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

        // Initialize billing Processor
        String rsaKey = this.mAct.getResources().getString(R.string.rsa_key);
        // Passing this adapter as the handler sends every billing callback to the methods below.
        this.billingProcessor = new BillingProcessor(this.mAct.getApplicationContext(), rsaKey, this);
        // Refreshes the record of owned purchases before the first bind checks the subscription.
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Only logs. The button's state changes only when the card is bound again.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        Log.d("onProductPurchased", "productId: "+productId+" | details: "+details);

    }

    /**
     * Logs every owned product id, then every owned subscription id.
     */
    @Override
    public void onPurchaseHistoryRestored()
    {
        for (String purchaseId : billingProcessor.listOwnedProducts())
        {
            Log.d("listOwnedProducts", "Owned Managed Product: " + purchaseId);
        }

        for (String subId : billingProcessor.listOwnedSubscriptions())
        {
            Log.d("listOwnedSubscriptions", "Owned Subscription: " + subId);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        // Logs the error code with the throwable's message.
        Log.d("onBillingError", "Error : "+errorCode+" "+error.getMessage());
    }

    @Override
    public void onBillingInitialized() { }

    /**
     * Drops the reference, which leaves no card, and sends no notification: the caller notifies.
     */
    public void clear()
    {
        this.publication = null;
    }

    /**
     * Notifies the whole data set, since the item count can move between 0 and 1.
     */
    public void setFeaturedPublication(Publication publication)
    {
        this.publication = publication;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView publicationCover;
        public TextView publicationTitle;
        public TextView publicationDescription;
        public CardView publicationCard;
        /**
         * Optional in the row layout; bind skips the purchase logic when it is absent.
         */
        public ActionProcessButton publicationSubscribe;

        public ViewHolder(View v)
        {
            super(v);

            publicationCard = (CardView) v.findViewById(R.id.publicationCard);
            publicationCard.setPreventCornerOverlap(false);
            publicationCard.getCardElevation();
            publicationCover = (ImageView) v.findViewById(R.id.publicationCover);
            publicationTitle = (TextView) v.findViewById(R.id.publicationTitle);
            publicationDescription = (TextView) v.findViewById(R.id.publicationSubtitle);
            publicationSubscribe = (ActionProcessButton) v.findViewById(R.id.publicationSubscribe);
        }
    }

    @Override
    public CardViewFeaturedPublicationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new CardViewFeaturedPublicationAdapter.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CardViewFeaturedPublicationAdapter.ViewHolder viewHolder, int position)
    {
        // The position is ignored because there is only one item. getItemCount returns 0 while the
        // field is null, so a bind always has a publication.
        final Publication publication = this.publication;

        imageLoader.displayImage(publication.getCoverurl(), viewHolder.publicationCover, options);

        Log.d("TITRE DE LA PUBLICATION",""+publication.getTitle());

        if (viewHolder.publicationTitle != null)
        {
            // Title and subtitle joined by a space, then parsed as HTML.
            viewHolder.publicationTitle.setText(Html.fromHtml(publication.getTitle()+" "+publication.getSubtitle()));
        }
        if (viewHolder.publicationDescription != null)
        {
            viewHolder.publicationDescription.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.publicationDescription.
                    setMaxLines(Integer.valueOf(mAct.getResources().getString(R.string.multi_description_lines_height)));
            viewHolder.publicationDescription.setText(Html.fromHtml(publication.getDescription(), null, new HtmlTagHandler()));
        }
        if (viewHolder.publicationSubscribe != null)
        {
            // The preference defaults to false when it has never been written.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mAct);
            boolean value = sharedPreferences.getBoolean("subscription", false);
            // Reloads owned purchases before the isSubscribed check below.
            billingProcessor.loadOwnedPurchasesFromGoogle();
            Log.d("DEBUG SUBSCRIBE","Owned Managed Product: " + billingProcessor.getSubscriptionListingDetails(this.mAct.getResources().getString(R.string.inapp_app_subscription)));
            Log.d("DEBUG SUBSCRIBE","isSubscribed: "+billingProcessor.isSubscribed(this.mAct.getResources().getString(R.string.inapp_app_subscription)));
            // Both sources must say "not subscribed". For example, a stored true hides the button
            // even if the processor reports no subscription.
            if (value == false && !billingProcessor.isSubscribed(this.mAct.getResources().getString(R.string.inapp_app_subscription)))
            {
                viewHolder.publicationSubscribe.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        // Starts the purchase flow from the activity with the product id from
                        // resources. The result arrives in onProductPurchased or onBillingError.
                        billingProcessor.subscribe(mAct, mAct.getResources().getString(R.string.inapp_app_subscription));
                    }
                });
            }
            else
            {
                // Hidden when either source reports a subscription.
                viewHolder.publicationSubscribe.setVisibility(View.GONE);
            }
        }

        // A tap anywhere on the card opens the description dialog for the featured publication.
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
        // One card, or none while no publication is set.
        return (null == publication) ? 0 : 1;
    }
}
