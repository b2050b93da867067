package viva.reader.meta.guidance;

/**
 * Kind of a subscription item held by the interest screen.
 */
public class SubscriptionType {
}
