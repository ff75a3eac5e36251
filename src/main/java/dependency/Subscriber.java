/*
 * Contract for a subscriber that reports readiness, creates a SubscriberTask and receives events.
 */
package dependency;

public interface Subscriber {

    boolean isReady();

    SubscriberTask createTask();

    void onEvent(ClinicianItemClickListener result);

}
