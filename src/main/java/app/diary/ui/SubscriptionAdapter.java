/*
 * Adapter that turns each SyncProduct in the list into a subscription card, choosing the expiry
 * text, date label, status suffix and store name from the product id and subscription state.
 * onCreateViewHolder inflates the card layout into a PurchaseViewHolder, and onBindViewHolder
 * casts the holder back to that type and delegates to bindSubscription. The list is stored as
 * passed in, so its current size and contents drive both getItemCount and binding.
 */
package app.diary.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teldanex.mysymptoms.R;

import app.model.SyncProduct;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Binds the subscription product details to the card.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Raw list whose elements must all be SyncProduct instances, since bindSubscription casts each
     * one it binds.
     */
    private List items;

    public SubscriptionAdapter(Context context, List items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PurchaseViewHolder purchaseviewholder = (PurchaseViewHolder) viewHolder;
        bindSubscription(purchaseviewholder, position);
    }

    public void bindSubscription(PurchaseViewHolder purchaseviewholder, int position) {
        SyncProduct subscription = (SyncProduct) items.get(position);
        // The formatter is built on every bind and fixed to UTC, so a date is shown on its UTC
        // calendar day whatever the device time zone is.
        DateFormat df = new SimpleDateFormat("EEEE, MMM d, yyyy");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date expiresDate = subscription.getExpiresDate();
        String expiresDateValue = null;
        // Expiry text has three cases: these ids show Never, the next id shows N/A, and every
        // other id shows the formatted date, or Pending when no date is set.
        if (subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.sub.freemium") || subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.paid.legacy") || subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.free.legacy")) {
            expiresDateValue = "Never";
        } else if (subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.free.patient")) {
            expiresDateValue = "N/A";
        } else {
            expiresDateValue = expiresDate == null ? "Pending" : df.format(expiresDate);
        }
        String description = "";

        Date now = new Date();
        // The label and typeface are reset on every bind because holders are recycled, so text set
        // for an earlier card cannot carry over to this one.
        purchaseviewholder.expiresDateLabelView.setText("Renews on:");
        purchaseviewholder.expiresDateLabelView.setTypeface(null, Typeface.NORMAL);

        if (subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.free.2wtrial")) {
            purchaseviewholder.expiresDateLabelView.setText("Expires on:");
        }

        // With a null state the label stays as chosen above and the description gets no suffix.
        if (subscription.getState() != null) {

            if (subscription.getState().equalsIgnoreCase("GracePeriod") || subscription.getState().equalsIgnoreCase("SUBSCRIPTION_STATE_IN_GRACE_PERIOD")) {
                purchaseviewholder.expiresDateLabelView.setText("Expired on:");
                description = " (grace)";
            } else if (subscription.getState().equalsIgnoreCase("Expired") ||
                    subscription.getState().equalsIgnoreCase("SUBSCRIPTION_STATE_EXPIRED") ||
                    subscription.getState().equalsIgnoreCase("SUBSCRIPTION_STATE_ON_HOLD") ||
                    subscription.getState().equalsIgnoreCase("Expired")
            ) {
                purchaseviewholder.expiresDateLabelView.setText("Expired on:");

                description = " (expired)";
            }

            // Cancelled entries pick their label from the expiry date: a date in the past gives
            // Expired on, while a future date or a null date gives Expires on.
            if (subscription.getState().equalsIgnoreCase("Revoked") ||
                    subscription.getState().equalsIgnoreCase("SUBSCRIPTION_STATE_CANCELED")
                    ) {
                if (expiresDate != null && expiresDate.before(now)) {
                    purchaseviewholder.expiresDateLabelView.setText("Expired on:");

                } else {
                    purchaseviewholder.expiresDateLabelView.setText("Expires on:");
                }
                description = " (cancelled)";
            }

        }

        // The status suffix is appended to the description, so a description of Monthly in a grace
        // state is shown as Monthly (grace).
        purchaseviewholder.productIdView.setText(subscription.getDescription() + description);
        purchaseviewholder.expiresDateView.setText(expiresDateValue);
        purchaseviewholder.periodView.setText(subscription.getPeriod());

        // Free and trial ids show a fixed store name, while all other ids show the store value
        // from the product.
        if (subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.sub.freemium") ||
                subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.free.2wtrial") ||
                subscription.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.free.patient")
        ) {
            purchaseviewholder.storeView.setText("mySymptoms");
        } else {
            purchaseviewholder.storeView.setText(subscription.getStore());
        }


    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the holder's view itself; the parent
        // is still passed so that its layout params apply.
        View v = inflater.inflate(R.layout.card_subscription, parent, false);
        return new PurchaseViewHolder( this, v);
    }

    @Override
    public int getItemCount() {
        // The count is read from the live list, so changes to that list reach the screen only
        // after the adapter is notified.
        return items.size();
    }
}
