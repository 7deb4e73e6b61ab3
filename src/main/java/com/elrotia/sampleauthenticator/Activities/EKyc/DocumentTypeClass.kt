/*
 * Holds a document's display name and type; the adapter shows docname.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

class DocumentTypeClass(val docname: String, val doctype: String)
