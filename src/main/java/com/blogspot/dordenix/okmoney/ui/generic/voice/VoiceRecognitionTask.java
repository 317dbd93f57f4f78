/*
 * Wraps recognized speech, optional transaction defaults and a fallback currency into a
 * serializable background task; when the executor runs it with a service context, the transaction
 * service turns the text into the most likely transaction, or null. The three fields travel with
 * the task to wherever it runs. A separate static check compares the app's own first signing
 * certificate against a fixed value and reports whether they match.
 */
package com.blogspot.dordenix.okmoney.ui.generic.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;

public class VoiceRecognitionTask extends ShortTask<Transaction> {
    /**
     * Pinned so a serialized task still reads back as the same class if fields are added later.
     */
    private static final long serialVersionUID = 3323386146951504493L;

    /**
     * All three values are passed to the service unchanged in execute; defaults may be null, the
     * other two are required.
     */
    final String spokenText;
    final Transaction defaults;
    final String defaultCurrency;

    public VoiceRecognitionTask(@NonNull String spokenText, @Nullable Transaction defaults, @NonNull String defaultCurrency) {
        this.spokenText = spokenText;
        this.defaults = defaults;
        this.defaultCurrency = defaultCurrency;
    }

    @Override
    @Nullable
    public Transaction execute(@NonNull Context serviceCtx) {
        // The service is built on each run from the context the executor hands in, so the task
        // itself holds only plain data.
        TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);
        return transactionService.findMostProbablyTrnParamsByVoiceInput(spokenText, defaults, defaultCurrency);
    }

    /**
     * Returns true only when the package manager exists, the app's own package info can be read
     * with signatures, at least one signature is present, and the first one's hex string equals
     * the constant; every other path returns false.
     */
    public static boolean isMayRouteBuild(Context ctx) {
        // The flag is a literal on a local so the lint warning about requesting signatures can be
        // suppressed on just this value.
        @SuppressLint("PackageManagerGetSignatures")
        final int GET_SIGNATURES = 64;  // PackageManager.GET_SIGNATURES

        boolean res = false;

        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(ctx.getPackageName(), GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package can't be found, the answer is false.
                return res;
            }

            Signature[] sigs = pi.signatures;
            if (sigs == null || sigs.length == 0) {
                return res;
            }

            // Only the first certificate is compared; any further signers are ignored.
            Signature sig = sigs[0];
            // toCharsString renders the certificate bytes as hex text, which is the form the
            // constant below is written in.
            String strSig = sig.toCharsString();
            if (strSig != null && strSig.equals("30820281308201eaa00302010202044caaea92300d06092a864886f70d0101050500308184310b3009060355040613025255311b301906035504081312526f73746f76736b617961206f626c6173743110300e060355040713074261746169736b31183016060355040a130f446d6974726979204c6f7a656e6b6f31123010060355040b1309446576656c6f706572311830160603550403130f446d6974726979204c6f7a656e6b6f301e170d3130313030353039303632365a170d3335303932393039303632365a308184310b3009060355040613025255311b301906035504081312526f73746f76736b617961206f626c6173743110300e060355040713074261746169736b31183016060355040a130f446d6974726979204c6f7a656e6b6f31123010060355040b1309446576656c6f706572311830160603550403130f446d6974726979204c6f7a656e6b6f30819f300d06092a864886f70d010101050003818d0030818902818100b6f286730f6c35ca5e74486b5352cc2c534baef3f177a75c50d9caaf1aed7a7e63b281f60c783fa615502dcd3e6b51052b16ed4841048f939a6e6c482659f53579672856bad8bf77ea4c3563df7e28cd2e5ab146008590ce87738ec996a52a6594d22596eafdb8f8a4d690a877351e56568c83211027352622154343a2291b570203010001300d06092a864886f70d0101050500038181003ada6e568881e7b6b06a1740ebe397486c5c2adaa1b7c261b15643f6a29294cf5a31e035b0aec88929c8e2b443ac64a4414f23f7bcaff8ceb1a04dc612c5f0db483ed1db5509b5dbcb2e62e2bb7babe31956886ebbc0b788671c4e9795545d7227d9c5483d3e6d746cd0e056be2bd5c7834e6b3c6f050020b85b530856807e23")) {
                res = true;
            }
        }

        return res;
    }
}
