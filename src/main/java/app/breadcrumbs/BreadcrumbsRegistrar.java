/*
 * Handles a failed breadcrumbs registration by writing one fixed message to the debug log.
 */
package app.breadcrumbs;

import logging.DebugLogger;

public class BreadcrumbsRegistrar implements BreadcrumbsHandler {
    @Override
    public void onRegistrationFailed(BreadcrumbsConsumer consumer) {
        DebugLogger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
