/*
 * Wraps an Apollo GraphQL client that is bound to one server URL. sendEvent reports an event by
 * building an EventMutation from the event's name, value and unit. It passes that mutation through
 * Client.execute. Client.execute catches an ApolloException and returns a ClientResult whose error
 * is ERROR_CODE_NETWORK and whose response is null, so callers check the error field and need no
 * catch.
 */
package repository

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloException
import event.AdEvent
import graphql.EventMutation
import graphql.type.AdInput
import io.adrop.ads.model.AdropErrorCode

/**
 * The ad server's GraphQL API: the ad query and the event reports.
 */
class AdEventRepository(serverUrl: String) {
    val client = Client(ApolloClient.Builder().serverUrl(serverUrl).build())

    /**
     * A null unitId is sent as an empty string, and the ClientResult is not handed back to the
     * caller.
     */
    suspend fun sendEvent(event: AdEvent, value: String, unitId: String?) {
        client.execute(client.apolloClient.mutation(EventMutation(event.name, value, unitId ?: "")))
    }

    class Client(val apolloClient: ApolloClient) {
        /**
         * A request that fails gives ERROR_CODE_NETWORK in place of a response.
         */
        suspend fun <D : Operation.Data> execute(call: ApolloCall<D>): ClientResult<D> = try {
            ClientResult(call.execute(), null)
        } catch (e: ApolloException) {
            ClientResult(null, AdropErrorCode.ERROR_CODE_NETWORK)
        }
    }

    class ClientResult<D : Operation.Data>(val response: ApolloResponse<D>?, val error: AdropErrorCode?)

    companion object {
        fun queryInput(unitId: String) = AdInput(unitId)
    }
}
