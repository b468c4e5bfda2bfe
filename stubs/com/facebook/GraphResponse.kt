// Stand-in for the Facebook SDK's Graph API response.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?)
