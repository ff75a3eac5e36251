package sync;

import java.io.Serializable;

/**
 * Why a sync failed, as broadcast with SYNC_ERROR_TYPE: ITEM_ASSOC when items refer to each other
 * in a cycle, which the diary offers to resolve.
 */
public enum ItemMode implements Serializable {
    ITEM_ASSOC,
    UNKNOWN
}
