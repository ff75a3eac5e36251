package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.EncryptedDbAdapter;
import app.screens.SubscriptionStatusFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** J41: the Subscriptions screen lists the product records and links to Play's management page. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusTest {

    @After
    public void close() {
        EncryptedDbAdapter.getInstance().close();
    }

    @Test
    public void listsTheSubscriptionAndOpensPlayToManageIt() {
        MySymptomsActivity activity = EntitlementTest.startWithUserDatabase();
        EntitlementTest.saveProduct(EntitlementTest.PREMIUM, "SUBSCRIPTION_STATE_CANCELED", 10, "token-1");

        activity.showFragment(new SubscriptionStatusFragment(), true);
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(R.id.manageButton).getRootView();
        RecyclerView list = root.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View card = list.getChildAt(0);
        assertEquals("Premium (cancelled)", ((TextView) card.findViewById(R.id.productId)).getText().toString());
        assertEquals("Expires on:", ((TextView) card.findViewById(R.id.expiresDateLabel)).getText().toString());
        assertEquals("Play Store", ((TextView) card.findViewById(R.id.store)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.noSubsMessage).getVisibility());

        root.findViewById(R.id.manageButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/account/subscriptions?sku=com.teldanex.mysymptoms.sub.premium"));
    }
}
