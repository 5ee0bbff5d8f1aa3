/*
 * Calls each CardService operation once, in order, and prints each result. A holder id is taken
 * from args[0], which is why fewer than five arguments stops the run.
 */
package com.jaldavan.api.example;

import com.jaldavan.api.service.CardService;

/**
 * Runs every CardService call once. Arguments: holderId idNoType idNo photoType photoPath.
 */
public class CardExample {

    public static void main(String[] args) throws Exception {
        System.out.println("createHolder: " + CardService.createHolder());
        System.out.println("getVerificationCode: " + CardService.getVerificationCode());
        // args[0] is reused for the query, the upload and the update, so all three act on one
        // holder.
        System.out.println("holderQuery: " + CardService.holderQuery(args[0], args[1], args[2]));
        System.out.println("holderPhotoUpload: " + CardService.holderPhotoUpload(args[0], args[3], args[4]));
        System.out.println("holderUpdate: " + CardService.holderUpdate(args[0]));
    }
}
