package app.billing;

/**
 * The plan the user chose when the purchase flow started, kept until Play reports the purchase
 * so its period and price can be written to the product record.
 */
public class PendingPurchase {

    private String planId;
    private long priceMicros;
    private String subscriptionPeriod;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    /**
     * An ISO 8601 period such as P1W, P1M, P6M or P1Y.
     */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
