package evlaria.content.customer;

/** Customers the driver creates or looks up. */
public interface CustomerActions {
}
