/*
 * Callback interface whose single method, setstatus, takes a boxed Boolean that may be null.
 */
package com.belvatec.fn;

public interface NewConnection {
  void setstatus(Boolean status);
}
