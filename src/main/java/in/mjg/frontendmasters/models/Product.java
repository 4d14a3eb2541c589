/*
 * Restoring purchases reloads the signed-in user from the server through User.refreshCurrent, so a
 * current user must exist.
 */
package in.mjg.frontendmasters.models;

import android.content.Context;

import org.jdeferred2.Promise;

public class Product {
  public static Promise restore(Context context) {
    return User.refreshCurrent(context);
  }
}
