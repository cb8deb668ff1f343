/*
 * Registers the shared HTTP stack for API calls: a Jackson ObjectMapper, an OkHttp client with
 * timeouts taken from configuration, and a Retrofit instance built on both. Each object is
 * registered under a default name plus a shorter alias. Retrofit looks up its client and its
 * mapper through those aliases, so whatever an alias points to is what Retrofit uses. Retrofit
 * calls can return RxJava 3 types.
 */
package pl.torvitec.api.commons;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Api commons
 */
@Meta(name = "API Commons")
public class ApiCommonsExtension implements Extension {

    /** Api connection timeout seconds
     * It is a {@link Long} */
    public static final String API_CONNECTION_TIMEOUT_CONFIG_KEY = "apiConnectionTimeoutSeconds";
    /** Api write timeout seconds
     * It is a {@link Long} */
    public static final String API_WRITE_TIMEOUT_CONFIG_KEY = "apiWriteTimeoutSeconds";
    /** Api read timeout seconds
     * It is a {@link Long} */
    public static final String API_READ_TIMEOUT_CONFIG_KEY = "apiReadTimeoutSeconds";
    /** Base api url
     * It is a {@link String} */
    public static final String API_BASE_URL_CONFIG_KEY = "apiBaseUrl";

    @Override
    public void setup(final ContextBuilder contextBuilder, final Configuration configuration) {
        contextBuilder.addInstance("defaultObjectMapper", ObjectMapper.class, factory -> {
                    final ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored instead of failing, so extra fields in a
                    // response do not break parsing.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Dates are written as formatted text rather than as numeric epoch timestamps.
                    objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
                    // An unrecognised enum value becomes the enum's default marked with
                    // @JsonEnumDefaultValue instead of causing an error.
                    objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
                    // ISO-8601 style, with the offset written with a colon, for example +01:00
                    // rather than +0100.
                    objectMapper.setDateFormat(new StdDateFormat().withColonInTimeZone(true));
                    return objectMapper;
                })
                .withAlias("objectMapper")
                .addInstance("defaultOkHttpClient", OkHttpClient.class, factory -> new OkHttpClient().newBuilder().readTimeout(configuration.getLong(API_READ_TIMEOUT_CONFIG_KEY, 10L), TimeUnit.SECONDS).writeTimeout(configuration.getLong(API_WRITE_TIMEOUT_CONFIG_KEY, 10L), TimeUnit.SECONDS).connectTimeout(configuration.getLong(API_CONNECTION_TIMEOUT_CONFIG_KEY, 10L), TimeUnit.SECONDS).build())
                .withAlias("okHttpClient")
                .addInstance("defaultApiRetrofit", Retrofit.class, factory ->
                        new Retrofit.Builder()
                                .baseUrl(configuration.getString(API_BASE_URL_CONFIG_KEY, "https://api.backend.example"))
                                .client(factory.<OkHttpClient>getInstance("okHttpClient"))
                                .addConverterFactory(JacksonConverterFactory.create(factory.getInstance("objectMapper")))
                                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                                .build())
                .withAlias("apiRetrofit");
    }

}
