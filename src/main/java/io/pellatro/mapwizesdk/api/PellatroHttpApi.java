/*
 * Turns each PellatroApi operation into an OkHttp request against the server url held in the
 * configuration. The constructor reads scheme, host, port and base path from that url once.
 * newUrlBuilder then starts every request url from those values and adds the api key, which it
 * reads from the configuration each time. Plain lookups are GETs whose path is basePath plus a
 * resource name and id. Direction, distance, search and url parsing POST a JSON body instead. Each
 * response goes to a ParsingCallback paired with the Parser function for that endpoint, which
 * turns the body into the value the caller's ApiCallback receives.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP implementation of PellatroApi built on OkHttp. Every request is enqueued asynchronously and
 * its result reaches the ApiCallback later. When an argument check fails, onFailure is called
 * directly on the caller's thread and nothing is sent. The ...WithAlias and ...WithName lookups go
 * through the matching list endpoint and keep only the first match.
 */
class PellatroHttpApi implements PellatroApi {

    /**
     * Content type of every POST body built here (directions, distances, parse-url and search);
     * the charset tells the server the JSON text is UTF-8.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Obtained once from the factory for this configuration; every call below creates its Call
     * from this single client, so whatever the factory set up on it applies to all endpoints
     * alike.
     */
    private OkHttpClient httpClient;
    /**
     * Kept after construction only for the api key, which newUrlBuilder reads on each request,
     * whereas the server url parts below are copied once and never re-read.
     */
    private PellatroConfiguration configuration;
    /**
     * scheme, host and port are split out of the server url in the constructor and reused by
     * newUrlBuilder to rebuild each request url from scratch.
     */
    private String scheme;
    private String host;
    /**
     * Has no leading slash and always ends with "v1/", e.g. "api/v1/", so methods append a
     * resource name such as "places" straight onto it.
     */
    private String basePath;
    private int port;

    /**
     * HttpUrl.get throws IllegalArgumentException when the server url is not a well-formed http or
     * https url, so a bad url fails here, before any request is built.
     */
    PellatroHttpApi(PellatroConfiguration configuration) {
        this.configuration = configuration;
        this.httpClient = PellatroApiFactory.getOkHttpclient(this.configuration);

        HttpUrl httpUrl = HttpUrl.get(configuration.getServerUrl());
        this.scheme = httpUrl.scheme();
        this.host = httpUrl.host();
        // HttpUrl.port() returns the scheme's default (443 for https, 80 for http) when the url
        // names none, so a port is always set explicitly on rebuilt urls.
        this.port = httpUrl.port();

        // The non-empty path segments of the server url, in their order, come before the api version path
        String basePathTmp = "";
        for (String pathSegment : httpUrl.pathSegments()) {
            if (pathSegment.length() > 0) {
                basePathTmp = basePathTmp + pathSegment + "/";
           }
        }
        basePathTmp = basePathTmp + "v1/";
        this.basePath = basePathTmp;
    }

    /**
     * A fresh builder per request keeps query parameters from carrying over between calls; api_key
     * is added before anything else, so it precedes expand, filter parameters, universeId and
     * since.
     */
    private HttpUrl.Builder newUrlBuilder() {
        return new HttpUrl.Builder()
                .scheme(this.scheme)
                .host(this.host)
                .port(this.port)
                .addQueryParameter("api_key", configuration.getApiKey());
    }

    @Override
    public void getAccess(@NonNull String code, @NonNull ApiCallback<Boolean> callback) {
        // Only the empty string is rejected; a code containing slashes passes and addPathSegments
        // splits it into several path segments.
        if (code.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Access key should not be empty"));
            return;
        }

        HttpUrl.Builder urlBuilder = newUrlBuilder()
                .addPathSegments(this.basePath + "access" + "/" + code);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // FirebasePerfOkHttpClient.enqueue hands the call to OkHttp's asynchronous enqueue while
        // recording it for performance monitoring; the ParsingCallback pairs the caller's callback
        // with the function that maps the response body to the result, here parseAccessResponse.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return parseAccessResponse(response);
        }));
    }

    @Override
    public void getAccessibleUniversesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Universe>> callback) {
        // Empty venueId is rejected before anything is built, so no request with a path ending in
        // venues//universes is ever sent.
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // expand=true is the only query parameter besides api_key, and the body is parsed with the
        // same parseUniverses used by getUniverses.
        HttpUrl.Builder urlBuilder = newUrlBuilder()
                .addPathSegments(this.basePath + "venues" + "/" + venueId + "/universes")
                .addQueryParameter("expand", "true");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseUniverses(response);
        }));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, DirectionMode mode, @NonNull ApiCallback<Direction> callback) {
        // Only one target exists, but DirectionRequest takes a list, so the point is wrapped in a
        // one-element list below; this overload sets mode and leaves avoid, forceOutdoor and
        // transitionFree as DirectionRequest has them by default.
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        DirectionPointWrapper directionTo = to.toDirectionWrapper();
        List<DirectionPointWrapper> tos = new ArrayList<>();
        tos.add(directionTo);
        directionRequest.setTo(tos);
        directionRequest.setMode(mode);

        // The url carries only api_key; origin, targets and options all travel in the POST body.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            // A serialization failure is reported as a PellatroApiError with status 400 built
            // locally, and no request is sent.
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        // Parser::parseDirection is the parsing function for every getDirection overload, so all
        // of them deliver one Direction whatever the number of targets.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, DirectionMode mode, boolean queryIndoorSegment, @NonNull ApiCallback<DistanceResponse> callback) {
        // Built like getDirection, except the targets come from a list and queryIndoorSegment is
        // also set; only the two getDistances overloads set that flag.
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        // Targets are converted one by one in the list's order; an empty list is not rejected here
        // and goes into the request as it is.
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionTo = directionPoint.toDirectionWrapper();
            tos.add(directionTo);
        }
        directionRequest.setTo(tos);
        directionRequest.setMode(mode);
        directionRequest.setQueryIndoorSegment(queryIndoorSegment);


        // Same POST flow as getDirection but against the distances path, parsed into a
        // DistanceResponse.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "distances");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            // As in getDirection, a JSONException from the serializer becomes a locally built 400
            // and no call is enqueued.
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDistanceResponse));
    }

    @Override
    public void getLayer(@NonNull String id, @NonNull ApiCallback<Layer> callback) {
        // Empty id is reported synchronously; any other id, slashes included, becomes path
        // segments under layers/.
        if (id.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "layers" + "/" + id);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseLayer(response);
        }));

    }

    @Override
    public void getLayerWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();

        // This anonymous callback adapts List<Layer> to the single Layer the caller expects; it
        // holds the outer callback and is invoked once getLayers' own request completes.
        getLayers(filter, new ApiCallback<List<Layer>>() {
            @Override
            public void onSuccess(@NonNull List<Layer> value) {
                // Only the first result is returned even when several layers match. An empty list
                // becomes a locally built 404 PellatroApiError.
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // Failures of the list request, whether network, HTTP or parsing, reach the caller
                // unchanged, so the caller cannot tell them apart from a direct getLayers failure.
                callback.onFailure(t);
            }
        });

    }

    @Override
    public void getLayerWithName(@NonNull String name, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        getLayers(filter, new ApiCallback<List<Layer>>() {
            @Override
            public void onSuccess(@NonNull List<Layer> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });

    }

    @Override
    public void getLayers(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Layer>> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "layers");


        filter.applyTo(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseLayers(response);
        }));
    }

    @Override
    public void getMainFromsForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Place>> callback) {
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "venues" + "/" + venueId + "/mainFroms");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlaces(response);
        }));
    }

    @Override
    public void getMainSearchesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<PellatroObject>> callback) {
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "venues" + "/" + venueId + "/mainSearches");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePellatroObject(response);
        }));
    }

    @Override
    public void getParsedUrlObject(@NonNull String url, @NonNull ApiCallback<ParsedUrlObject> callback) {

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "parse-url");

        JSONObject postJson = new JSONObject();
        try {
            // On a fresh JSONObject accumulate stores the value under "url" just as put would,
            // giving a body like {"url":"..."}.
            postJson.accumulate("url", url);
            RequestBody postBody = RequestBody.create(JSON_MEDIA_TYPE, postJson.toString());
            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .post(postBody)
                    .build();

            FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
                return Parser.parseUrlObject(response);
            }));

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.getCause());
        }
    }

    @Override
    public void getPlace(@NonNull String id, @NonNull ApiCallback<Place> callback) {
        if (id.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "places" + "/" + id);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlace(response);
        }));
    }

    @Override
    public void getPlaceDetails(@NonNull String id, @NonNull ApiCallback<PlaceDetails> callback) {
        if (id.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "places" + "/" + id + "/details");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlaceDetails(response);
        }));
    }

    @Override
    public void getPlaceWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull ApiCallback<Place> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();

        getPlaces(filter, new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull List<Place> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlaceWithName(@NonNull String name, @NonNull Venue venue, @NonNull ApiCallback<Place> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        getPlaces(filter, new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull List<Place> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelist(@NonNull String id, @NonNull ApiCallback<Placelist> callback) {
        if (id.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "placeLists" + "/" + id);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlacelist(response);
        }));

    }

    @Override
    public void getPlacelistWithAlias(@NonNull String alias, @NonNull Venue venue,@ NonNull ApiCallback<Placelist> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();

        getPlacelists(filter, new ApiCallback<List<Placelist>>() {
            @Override
            public void onSuccess(@NonNull List<Placelist> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelistWithName(@NonNull String name, @NonNull Venue venue,@ NonNull ApiCallback<Placelist> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        getPlacelists(filter, new ApiCallback<List<Placelist>>() {
            @Override
            public void onSuccess(@NonNull List<Placelist> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelists(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Placelist>> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "placeLists");
        filter.applyTo(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlacelists(response);
        }));
    }

    @Override
    public void getPlaces(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Place>> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "places");

        filter.applyTo(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlaces(response);
        }));
    }

    @Override
    public void getPlacesForPlacelist(@NonNull String id, @NonNull ApiCallback<List<Place>> callback) {
        if (id.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "placeLists" + "/" + id + "/places");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parsePlaces(response);
        }));
    }

    @Override
    public void getSDKConfig(@NonNull ApiCallback<SDKConfig> callback) {
        // addPathSegments splits "sdk/config" at the slash into two segments, giving basePath +
        // sdk/config; only api_key is sent.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "sdk/config");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseSDKConfig(response);
        }));
    }

    @Override
    public void getUniverse(@NonNull String id, @NonNull ApiCallback<Universe> callback) {
        // No empty check here; the id goes straight into universes/{id} and the body is parsed
        // with parseUniverse.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "universes" + "/" + id);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseUniverse(response);
        }));
    }

    @Override
    public void getUniverses(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Universe>> callback) {
        // Backs no lookup helper in this class; the filter's parameters are appended after api_key
        // and the body is parsed with parseUniverses.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "universes");

        filter.applyTo(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseUniverses(response);
        }));

    }

    @Override
    public void getUserInfo(@NonNull ApiCallback<UserInfo> callback) {
        // No id is sent: the path is the fixed users/me and the reply is parsed with parseUser.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "users/me");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseUser(response);
        }));
    }

    @Override
    public void getVenue(@NonNull String id, @NonNull ApiCallback<Venue> callback) {
        // Like getUniverse there is no empty check; venues/{id} is fetched and parsed with
        // parseVenue.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "venues" + "/" + id);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseVenue(response);
        }));
    }

    @Override
    public void getVenueWithAlias(@NonNull String alias,@NonNull ApiCallback<Venue> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .alias(alias)
                .build();

        getVenues(filter, new ApiCallback<List<Venue>>() {
            @Override
            public void onSuccess(@NonNull List<Venue> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getVenueWithName(@NonNull String name,@NonNull ApiCallback<Venue> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }

        ApiFilter filter = new ApiFilter.Builder()
                .name(name)
                .build();

        getVenues(filter, new ApiCallback<List<Venue>>() {
            @Override
            public void onSuccess(@NonNull List<Venue> value) {
                if (value.size() > 0) {
                    callback.onSuccess(value.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404,"Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getVenues(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Venue>> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "venues");
        filter.applyTo(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseVenues(response);
        }));
    }

    @Override
    public void search(@NonNull SearchParams params, @NonNull ApiCallback<List<PellatroObject>> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "search");
        RequestBody postBody = RequestBody.create(JSON_MEDIA_TYPE, params.toJson().toString());
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return Parser.parseSearchResponse(response);
        }));
    }

    @Override
    public void signin(@NonNull String jwt, @NonNull ApiCallback<Boolean> callback) {
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments( "auth/token/" + jwt);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return parseSigninResponse(response);
        }));
    }

    @Override
    public void signout(@NonNull ApiCallback<Boolean> callback) {
        // Also outside basePath; the trailing slash in "auth/signout/" makes addPathSegments add
        // an empty last segment, so the url path ends with a slash.
        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments( "auth/signout/");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (response) -> {
            return parseSignoutResponse(response);
        }));
    }

    private static Boolean parseAccessResponse(String responseBody) throws JSONException {
        return true;
    }

    private static Boolean parseSigninResponse(String responseBody) throws JSONException {
        return true;
    }

    private static Boolean parseSignoutResponse(String responseBody) throws JSONException {
        return true;
    }

    /**
     * Public but not part of PellatroApi. lastUpdate is sent as its decimal string, e.g. 42 gives
     * since=42, and universeId is added before since.
     */
    public void hasVenueChanged(Venue venue, Universe universe, long lastUpdate, ApiCallback<Boolean> callback) {
        // Query order is api_key, universeId, since; the venue id goes into the path with no empty
        // check, and both ids are read from the objects before the request is built.
        HttpUrl.Builder urlBuilder = newUrlBuilder()
                .addPathSegments(this.basePath + "venues/" + venue.getId() + "/hasChanged")
                .addQueryParameter("universeId", universe.getId())
                .addQueryParameter("since", lastUpdate + "");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // parseHasChangedResponse turns the body into the Boolean passed to the callback.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, (responseBody) -> {
            return Parser.parseHasChangedResponse(responseBody);
        }));

    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, boolean forceOutdoor, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        DirectionPointWrapper directionTo = to.toDirectionWrapper();
        List<DirectionPointWrapper> tos = new ArrayList<>();
        tos.add(directionTo);
        directionRequest.setTo(tos);
        // Boolean.valueOf always yields a non-null Boolean, so the flag is set on every request
        // from this overload, true or false.
        directionRequest.setForceOutdoor(Boolean.valueOf(forceOutdoor));

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean forceOutdoor, boolean queryIndoorSegment, @NonNull ApiCallback<DistanceResponse> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionTo = directionPoint.toDirectionWrapper();
            tos.add(directionTo);
        }
        directionRequest.setTo(tos);
        directionRequest.setForceOutdoor(Boolean.valueOf(forceOutdoor));
        directionRequest.setQueryIndoorSegment(queryIndoorSegment);


        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "distances");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDistanceResponse));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, DirectionMode outdoorMode, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            tos.add(directionWrapper);

        }
        directionRequest.setTo(tos);
        directionRequest.setMode(outdoorMode);

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean forceOutdoor, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            tos.add(directionWrapper);

        }
        directionRequest.setTo(tos);
        directionRequest.setForceOutdoor(Boolean.valueOf(forceOutdoor));

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> avoid, DirectionMode outdoorMode, boolean transitionFree, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            tos.add(directionWrapper);
        }
        directionRequest.setTo(tos);

        List<DirectionPointWrapper> avoids = new ArrayList<>();
        for (DirectionPoint directionPoint : avoid) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            avoids.add(directionWrapper);
        }
        directionRequest.setAvoid(avoids);

        directionRequest.setMode(outdoorMode);
        directionRequest.setTransitionFree(transitionFree);

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> avoid, boolean forceOutdoor, boolean transitionFree, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        List<DirectionPointWrapper> tos = new ArrayList<>();
        for (DirectionPoint directionPoint : to) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            tos.add(directionWrapper);
        }
        directionRequest.setTo(tos);

        List<DirectionPointWrapper> avoids = new ArrayList<>();
        for (DirectionPoint directionPoint : avoid) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            avoids.add(directionWrapper);
        }
        directionRequest.setAvoid(avoids);

        directionRequest.setForceOutdoor(Boolean.valueOf(forceOutdoor));
        directionRequest.setTransitionFree(transitionFree);

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> avoid, DirectionMode outdoorMode, boolean transitionFree, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        DirectionPointWrapper directionTo = to.toDirectionWrapper();
        List<DirectionPointWrapper> tos = new ArrayList<>();
        tos.add(directionTo);
        directionRequest.setTo(tos);

        List<DirectionPointWrapper> avoids = new ArrayList<>();
        for (DirectionPoint directionPoint : avoid) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            avoids.add(directionWrapper);

        }
        directionRequest.setAvoid(avoids);
        directionRequest.setMode(outdoorMode);
        directionRequest.setTransitionFree(transitionFree);

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> avoid, boolean forceOutdoor, boolean transitionFree, @NonNull ApiCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.toDirectionWrapper());

        DirectionPointWrapper directionTo = to.toDirectionWrapper();
        List<DirectionPointWrapper> tos = new ArrayList<>();
        tos.add(directionTo);
        directionRequest.setTo(tos);

        List<DirectionPointWrapper> avoids = new ArrayList<>();
        for (DirectionPoint directionPoint : avoid) {
            DirectionPointWrapper directionWrapper = directionPoint.toDirectionWrapper();
            avoids.add(directionWrapper);

        }
        directionRequest.setAvoid(avoids);
        directionRequest.setForceOutdoor(Boolean.valueOf(forceOutdoor));
        directionRequest.setTransitionFree(transitionFree);

        HttpUrl.Builder urlBuilder = newUrlBuilder().addPathSegments(basePath + "directions");

        RequestBody postBody;
        try {
            postBody = RequestBody.create(JSON_MEDIA_TYPE, Serializer.serializeDirectionRequestObject(directionRequest).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(postBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new ParsingCallback<>(callback, Parser::parseDirection));
    }
}
