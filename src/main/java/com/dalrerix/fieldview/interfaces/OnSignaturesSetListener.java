/*
 * Receives the list of signatories once they are set, or a notice that signing was cancelled.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.view.Signatory;

import java.util.List;

public interface OnSignaturesSetListener {
    void onSignaturesSet(List<Signatory> signatories);
    void onSignaturesCancelled();
}
