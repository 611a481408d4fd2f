/*
 * Stand-in for the Naver App Store in-app billing helper (com.c.a.a.a.f, the obfuscated helper of
 * the store's SDK). The store app is not part of this project and nothing is ever paid: the helper
 * sets up, a payment is cancelled, the owned list is empty, and looking up or consuming a purchase
 * finds none. As nothing is bought, no signature ever reaches NStoreIAP's check. Answers come on
 * the main looper, as the store's do.
 */
package com.c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class f {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public f(Context context, String base64PublicKey) {
    }

    /** Set up? */
    public boolean c() {
        return ready;
    }

    /** Sets up. */
    public void a(final x listener) {
        handler.post(() -> {
            ready = true;
            listener.onSuccess();
        });
    }

    /** Asks for a payment of the product. */
    public void a(Activity activity, String productCode, String developerPayload, int requestCode, final y listener) {
        handler.post(listener::onCancel);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The purchases the user owns. */
    public void a(final t listener) {
        handler.post(() -> listener.onSuccess(new ArrayList<ag>()));
    }

    /** Details of the products the user owns among productCodes. */
    public void a(ArrayList<String> productCodes, final s listener) {
        handler.post(() -> listener.onSuccess(new ArrayList<ab>(), new ArrayList<d>()));
    }

    /** One purchase by its payment sequence. */
    public void a(String paymentSeq, final u listener) {
        handler.post(() -> listener.onFail(z.NON_EXISTENT_PURCHASE));
    }

    /** Consumes a purchase. */
    public void a(ag purchase, final r listener) {
        handler.post(() -> listener.onFail(z.PRODUCT_NOT_OWNED));
    }

    /** Releases the helper. */
    public void b() {
        ready = false;
    }
}
