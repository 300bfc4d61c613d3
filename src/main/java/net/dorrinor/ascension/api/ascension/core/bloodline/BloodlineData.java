/*
 * Exposes a bloodline's mutable integer purity through a getter and setter.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

public interface BloodlineData
{
  int getPurity();

  void setPurity(int purity);
}
