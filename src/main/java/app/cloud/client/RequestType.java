package app.cloud.client;

/**
 * What a request does. CloudRequestTask picks the verb and the token from it, FoodCloudService and
 * SyncCloudWorker queue requests by its ordinal, and OnlineSearcher hands it back with the reply.
 */
public enum RequestType {
    // account, registration, policy, clinician and support requests (CloudRequestTask)
    SYNCCLOUD_REGISTER,
    SYNCCLOUD_CHECK_USERNAME,
    SYNCCLOUD_REQUESTNAME,
    SYNCCLOUD_RESETPASSWORD,
    SYNCCLOUD_RESETPASSWORD_REMAINLOGGEDIN,
    SYNCCLOUD_PUBLIC_RESETPASSWORD,
    SYNCCLOUD_CHANGEPASSWORD,
    SYNCCLOUD_DELETE_ACCOUNT,
    SYNCCLOUD_SEND_FILE,
    SYNCCLOUD_POST,
    SYNCCLOUD_PUT,
    SYNCCLOUD_GET,
    SYNCCLOUD_PUBLIC_GET,
    SYNCCLOUD_DELETE,
    // sync requests (SyncCloudWorker)
    SERVICE_MESSAGE,
    USER_MESSAGE,
    SYNCCLOUD_PULL,
    SYNCCLOUD_PUSH,
    SYNCCLOUD_START_PUSH,
    SYNCCLOUD_DIAGNOSTIC,
    ERROR_REPORT,
    // food database requests (FoodCloudService, OnlineSearcher)
    CREATE_ITEM,
    UPDATE_ITEM,
    GET_ITEM,
    REPORT_ITEM,
    ITEM_SEARCH
}
