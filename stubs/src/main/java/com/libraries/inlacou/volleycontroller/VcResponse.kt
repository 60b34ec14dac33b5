// Stand-in for the inlacou VolleyController library (not served by any registry): the response handed to an InternetCall's success callbacks.
package com.libraries.inlacou.volleycontroller

/** The response body as text (decoded with the charset of the Content-Type header, UTF-8 if none). */
class VcResponse(val data: String?)
