/*
 * Preloads the list with three document types, each built by passing one string twice.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

class DocumentTypeList : ArrayList<DocumentTypeClass>() {
    init {
        add(DocumentTypeClass("Passport", "Passport"))
        add(DocumentTypeClass("Driving Licesence", "Driving Licesence"))
        add(DocumentTypeClass("CitizenShip", "CitizenShip"))
    }
}
