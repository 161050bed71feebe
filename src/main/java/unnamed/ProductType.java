package unnamed;

/**
 * The product a heartbeat report is sent for.
 */
public enum ProductType {
    ACTIVE_SHIELD
}
