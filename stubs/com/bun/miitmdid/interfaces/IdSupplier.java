// Stand-in for the MSA OAID SDK id supplier (com.bun.miitmdid.interfaces.IdSupplier), not served.
// Only the member the app reads.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
