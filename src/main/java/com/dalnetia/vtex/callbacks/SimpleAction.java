/*
 * A single no-argument action, which CouponListener extends.
 */
package com.dalnetia.vtex.callbacks;

public interface SimpleAction {

    void execute();

}
