// Stand-in for the Firebase instance id result: holds the push token.
package com.google.firebase.iid

class InstanceIdResult(val token: String)
