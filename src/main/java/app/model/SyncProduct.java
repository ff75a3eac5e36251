/*
 * Holds a purchase record with its store, plan, token, dates and state, and turns it into sync
 * JSON. Ordering, equality and hash code depend only on expiresDate, so two products expiring at
 * the same instant count as equal and a HashSet keeps just one. toJson formats both dates as UTC
 * text and adds the current session's username.
 */
package app.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;

public class SyncProduct extends SyncEntity implements Serializable, Comparable {

    private String productId;
    private String planId;
    private boolean cancelled;
    private String description;
    private String purchaseToken;
    private String period;
    private String store;
    private Date purchasedDate;
    private Date expiresDate;
    private String state;
    public long sequence;

    /**
     * Leaves every field at its default; toJson needs lastModified, both dates and a current
     * session user set before it runs.
     */
    public SyncProduct() {

    }

    /**
     * The purchaseDate argument fills purchasedDate; every value is stored as given, uuid included
     * even when null.
     */
    public SyncProduct(long id, String uuid, int syncStatus, boolean deleted, Date lastModified, String productId,
                       String planId, String description, String purchaseToken, String period,
                       String store, Date purchaseDate, Date expiresDate, String state, long sequence, boolean cancelled) {
        super();
        this.id = id;
        this.uuid = uuid;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
        this.lastModified = lastModified;
        this.productId = productId;
        this.planId = planId;
        this.description = description;
        this.purchaseToken = purchaseToken;
        this.period = period;
        this.store = store;
        this.purchasedDate = purchaseDate;
        this.expiresDate = expiresDate;
        this.state = state;
        this.sequence = sequence;
        this.cancelled = cancelled;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchasedDate(Date purchasedDate) {
        this.purchasedDate = purchasedDate;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStore(String store) {
        this.store = store;
    }

    /**
     * Compare two expiry dates. Returns -1, 0 or 1 as this expiry date
     * is considered less than, equal or greater than the specified expiry.
     * A missing expiry date sorts last.
     */
    public int compareByExpiry(SyncProduct other) {

        // An expiry one day earlier than the other's gives -1; this undated and the other dated
        // gives 1, so undated products sort after dated ones.
        if (getExpiresDate() == null && other.getExpiresDate() == null) {
            return 0;
        }
        if (getExpiresDate() == null) {
            return 1;
        }
        if (other.getExpiresDate() == null) {
            return -1;
        }
        return getExpiresDate().compareTo(other.getExpiresDate());
    }

    @Override
    public int compareTo(Object o) {
        // Natural order is expiry order, nearest first and undated last; a non-SyncProduct
        // argument throws ClassCastException.
        return this.compareByExpiry((SyncProduct) o);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only expiresDate is compared, so two records with equal or both null expiries are equal
     * whatever their product, token or uuid; this agrees with compareTo returning 0 and with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SyncProduct that = (SyncProduct) o;
        return Objects.equals(expiresDate, that.expiresDate);
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    /**
     * Returns null for a null or empty uuid before anything else is read.
     */
    public JSONObject toJson() {
        if (uuid == null || uuid.length() == 0) {
            return null;
        }
        // Built per call and set to UTC, so output does not depend on the device time zone:
        // midnight UTC formats as a date followed by T00:00:00, with no zone suffix or
        // milliseconds.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.accumulate("id", uuid);
            json.accumulate("lastModified", lastModified.getTime());
            json.accumulate("deleted", deleted);
            json.accumulate("productId", productId);
            json.accumulate("planId", planId);
            json.accumulate("description", description);
            json.accumulate("purchaseToken", purchaseToken);
            json.accumulate("period", period);
            json.accumulate("store", store);
            // Both dates go out as text in that format, while lastModified goes as epoch
            // milliseconds.
            json.accumulate("purchasedDate", format.format(purchasedDate));
            json.accumulate("expiresDate", format.format(expiresDate));
            json.accumulate("state", state);
            // The username comes from the session's current user at call time, not from this
            // record.
            json.accumulate("username", SessionManager.getInstance().getCurrentUser().username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Hashes only expiresDate to stay consistent with equals; every product with a null expiry
     * hashes to 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(expiresDate);
    }

    public String getPeriod() {
        return period;
    }

    public String getPlanId() {
        return planId;
    }

    public String getProductId() {
        return productId;
    }

    public Date getPurchasedDate() {
        return purchasedDate;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getState() {
        return state;
    }

    public String getStore() {
        return store;
    }

    /**
     * sequence is left out, and the token appears under the label purchasedToken.
     */
    @Override
    public String toString() {
        return "SyncProduct{" +
                "uuid=" + uuid +
                ", productId='" + productId + '\'' +
                ", planId='" + planId + '\'' +
                ", description='" + description + '\'' +
                ", purchasedToken=" + purchaseToken +
                ", period='" + period + '\'' +
                ", store='" + store + '\'' +
                ", purchasedDate=" + purchasedDate +
                ", expiresDate=" + expiresDate +
                ", state=" + state +
                ", cancelled=" + cancelled +
                ", lastModified=" + lastModified +
                ", syncStatus=" + syncStatus +
                '}';
    }

    public long getSequence() {
        return sequence;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }
}
