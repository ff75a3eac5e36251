/*
 * RecyclerView holder for one purchase row of a SubscriptionAdapter. It looks up the product id,
 * expiry date and its label, period and store text views once when it is created, so binding code
 * can fill them without repeating the lookups.
 */
package app.diary.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldanex.mysymptoms.R;

public class PurchaseViewHolder extends RecyclerView.ViewHolder {
    final SubscriptionAdapter owner;
    TextView productIdView, expiresDateView, periodView, storeView,
        expiresDateLabelView;

    PurchaseViewHolder(SubscriptionAdapter owner, View view) {
        super(view);
        this.owner = owner;
        productIdView= (TextView)view.findViewById(R.id.productId);
        expiresDateView= (TextView)view.findViewById(R.id.expiresDate);
        periodView = (TextView)view.findViewById(R.id.period);
        storeView = (TextView)view.findViewById(R.id.store);
        expiresDateLabelView = (TextView)view.findViewById(R.id.expiresDateLabel);
    }
}
