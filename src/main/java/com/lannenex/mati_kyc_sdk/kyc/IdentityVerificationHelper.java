package com.lannenex.mati_kyc_sdk.kyc;

import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the running verification flow. The identity lives in Mati, so an id the host passed to
 * Mati.init is used as is and a newly created one is remembered for later flows.
 */
public final class IdentityVerificationHelper {

    /**
     * Insertion order is kept, so the finish screen lists documents in the order first saved; a
     * document replaced under the same id keeps its place.
     */
    private static final Map<String, IdentityDocument> sDocuments = new LinkedHashMap<>();
    /**
     * Static state outlives any one screen and is shared by every flow in the process.
     */
    private static List<IdentityDocument> sScannedData = new ArrayList<>();

    private IdentityVerificationHelper() {
    }

    /**
     * Forgets the documents of an earlier flow; the identity id stays.
     */
    public static void reset() {
        deleteDocuments();
        updateScannedData();
    }

    public static String getUserIdentityId() {
        return Mati.getInstance().getIdentityId();
    }

    public static void saveUserIdentityId(String identityId) {
        Mati.getInstance().setIdentityId(identityId);
    }

    /**
     * A document saved again under the same id replaces the earlier answer.
     */
    public static void saveDocument(IdentityDocument identityDocument) {
        sDocuments.put(identityDocument.getId(), identityDocument);
    }

    public static void deleteDocuments() {
        sDocuments.clear();
    }

    /**
     * Publishes the documents saved so far, with their OCR fields, to the screens that show them.
     */
    public static void updateScannedData() {
        // This is a snapshot; documents saved later stay unseen until this runs again.
        sScannedData = new ArrayList<>(sDocuments.values());
    }

    static List<IdentityDocument> getScannedData() {
        return sScannedData;
    }
}
