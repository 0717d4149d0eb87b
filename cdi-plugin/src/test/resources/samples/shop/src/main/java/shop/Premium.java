/*
 * Runtime qualifier that selects PremiumPaymentService and the produced Title.
 */
package shop;

import javax.inject.Qualifier;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Premium {
}
