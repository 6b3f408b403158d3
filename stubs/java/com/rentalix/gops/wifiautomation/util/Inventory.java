/*
 * Stand-in for the in-app billing helper's inventory (stubs/: there is no app store here): the
 * products owned, by SKU. The billing stand-in records none.
 */
package com.rentalix.gops.wifiautomation.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> purchasedSkus = new HashSet<>();

    public boolean hasPurchase(String sku) {
        return purchasedSkus.contains(sku);
    }
}
