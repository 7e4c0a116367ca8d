// Stand-in for the MSA OAID SDK's id supplier handed to IIdentifierListener.onSupport.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
