package learn.english.lango.data.network

import learn.english.lango.data.network.model.ApiScreenList
import learn.english.lango.data.network.model.ApiCourse
import retrofit2.http.GET
import retrofit2.http.Query

/** The backend's endpoints that the app calls. */
interface LangoApi {
    @GET("onboarding/flow")
    suspend fun getObFlow(): ApiScreenList

    @GET("tags")
    suspend fun getTags(@Query("type") type: String): List<ApiCourse>
}
