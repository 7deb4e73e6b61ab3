/*
 * Holds one dashboard tile: an id, an image resource and a caption.
 */
package com.elrotia.sampleauthenticator.Adapter

class LayoutClass(
    val id: Int? = null,
    val img: Int? = null,
    val text: String? = "",
)
