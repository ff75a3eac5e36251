package app.billing;

/**
 * A screen showing the store's offers; told when the premium product details have been queried,
 * whether or not the query succeeded.
 */
public interface OfferListener {
    void refresh();
}
