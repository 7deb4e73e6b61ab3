/*
 * Declares an empty ViewModel subclass that holds no state but is kept across configuration
 * changes within its owner's scope.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

import androidx.lifecycle.ViewModel

class ProfilePictureViewModel : ViewModel() {
}
