package app.model;

/**
 * A brand name: a row of the brand table. userId is the owner's uuid.
 */
public class Brand {

    public String name;
    public String countryCode;
    public boolean isRestaurant;
    public String userId;

    public Brand(String name, String countryCode, boolean isRestaurant, String userId) {
        this.name = name;
        this.countryCode = countryCode;
        this.isRestaurant = isRestaurant;
        this.userId = userId;
    }
}
