// Stand-in for Play services' LocationRequest: only its type is used here.
package com.google.android.gms.location

class LocationRequest
