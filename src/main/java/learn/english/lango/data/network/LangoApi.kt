package learn.english.lango.data.network

import learn.english.lango.data.network.model.ApiScreenList
import retrofit2.http.GET

/** The backend's endpoints that the app calls. */
interface LangoApi {
    @GET("onboarding/flow")
    suspend fun getObFlow(): ApiScreenList
}
