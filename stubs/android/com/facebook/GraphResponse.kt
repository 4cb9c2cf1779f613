// Stand-in for the Facebook SDK's GraphResponse, for a sign-in service not rebuilt here: callers read the JSON handed beside it.
package com.facebook

class GraphResponse internal constructor()
