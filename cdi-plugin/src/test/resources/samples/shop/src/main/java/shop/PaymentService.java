/*
 * Payment interface with a card implementation and a premium implementation.
 */
package shop;

public interface PaymentService {
  void pay(int cents);
}
