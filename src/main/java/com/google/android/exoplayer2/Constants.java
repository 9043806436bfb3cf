/*
 * Holds string constants for DRM-protected video-on-demand playback: a password and a
 * PEM-formatted certificate chain in a single string. There are no methods or mutable state.
 * Callers read the values directly as Constants.VOD_DRM_PASSWORD and
 * Constants.VOD_DRM_CERTIFICATE_STRING, or by implementing the interface. Because both values are
 * compile-time constant strings, the Java compiler copies them into every class that references
 * them. Editing a value therefore only takes effect in classes that are recompiled against the new
 * version.
 */
package com.google.android.exoplayer2;

/**
 * Every field declared in an interface is implicitly public, static and final, so these values
 * cannot be reassigned at runtime. The interface is never instantiated; it only groups the
 * constants under one name.
 */
public interface Constants {


    /**
     * The password is a plain String literal, so it is a constant expression. Any change must be
     * followed by a rebuild of all code that reads it, or those classes keep using the old copy.
     */
    String VOD_DRM_PASSWORD = "YOUR_DRM_PASSWORD";
    /**
     * The value is made of two PEM blocks joined in order, each wrapped in BEGIN CERTIFICATE and
     * END CERTIFICATE marker lines. Every line ends with '\n', including the final END marker, so
     * the base64 body stays split into lines between the markers. Keep those breaks and the block
     * order when editing, because PEM readers expect that structure. Since only literals are
     * joined with '+', the whole string is still a compile-time constant.
     */
    String VOD_DRM_CERTIFICATE_STRING = "-----BEGIN CERTIFICATE-----\n" +
            "MIIEcDCCAlgCAQEwDQYJKoZIhvcNAQEFBQAwezELMAkGA1UEBhMCSU4xCzAJBgNV\n" +
            "BAgMAlRTMRIwEAYDVQQHDAlIeWRlcmFiYWQxITAfBgNVBAoMGENvcnB1cyBTb2Z0\n" +
            "d2FyZSBQdnQgTHRkLjETMBEGA1UECwwKQ29ycHVzLURSTTETMBEGA1UEAwwKY29y\n" +
            "cHVzLmNvbTAeFw0xNzA4MjYwNzEyMThaFw0xODA4MjYwNzEyMThaMIGAMQswCQYD\n" +
            "VQQGEwJJTjELMAkGA1UECAwCVFMxEjAQBgNVBAcMCUh5ZGVyYWJhZDEhMB8GA1UE\n" +
            "CgwYQ29ycHVzIFNvZnR3YXJlIFB2dCBMdGQuMRMwEQYDVQQLDApDb3JwdXMtRFJN\n" +
            "MRgwFgYDVQQDDA9kZW1vLmNvcnB1cy5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IB\n" +
            "DwAwggEKAoIBAQC42agAi9XrXps4BdqElhEujY8eVNyKIQ7yWLZ2ZjWI0uFvlhaQ\n" +
            "LyG5TDzfEBzfp6AZGGr9vD8XGcOK5yFI7tyfZz9I/m2WaFd7BcC/pWL6DzpADx/a\n" +
            "3JtyEadn0O7zGNhNFWWard1Y3ZFyAMQ4ElJ0z7Tn/IJMVJ/u6xrttw9jwZz5nX/t\n" +
            "OfVZ4ucVp1/YHUy74RIcvrNV60zw7uLO0NesztpJzs+vIgafbpIA2Ipgr/FPyUFT\n" +
            "L2m9l7zeMt2lXYgGhBOBeh9qWdURn9f73fgCQjF2gYUTuj15Ow9kzXG4W9mkJUdd\n" +
            "7PzoxU1uxr/hlpsWigjzn1A1yJ07XJe7hdvRAgMBAAEwDQYJKoZIhvcNAQEFBQAD\n" +
            "ggIBAD3ktiVEDKOHZcdeNsWQXLH+PJ4tquMhXHJVMgMCGq0e4Y7Fc4XKjURf+zK1\n" +
            "xD9NDlRlzXq8OKt6l8r41BRo7z1w7PbfjSY+NWJpUAvj2wWZb8Hct2OmIRghrs0V\n" +
            "1VP0U6tsEWg5OsV8GHFtLO6EANJlJYo6K1ysprM/mFCGXlaZxm2gMhcCxDhE2vLQ\n" +
            "BaKhgOsnUHyVmeDUN86F5d4hmVDQlwlVcmZLBoiTj94TpnQVZ5Pb2/UYM57WYXfy\n" +
            "9uP/lrbshia+W1Ot8I/vZMIF+A9LvB2oWe6RH8VulsrAXeA5qb1y158vcN+VHpYD\n" +
            "BAbPjKaK+vaye65Y9Jnfs2Na33j1xZEKFlUUDWgqHC2JFZeVx+2Azy1Tqmv+AR0B\n" +
            "0M2262pS7XECXfNzhoDIkXhTuEum1lWbjO1pIFtTR2QuZ4FAuumaasOqtGNclhKj\n" +
            "hyWz5AfXFuMmVmdV5yBt5WbbYp44cUbbvK8WgGXg2i4R/4BslZ9+GYig1Q/gSHPh\n" +
            "8F7GIa8gKc6bOxBKvRf4WUeAYSL9TCmC3HHs0oSUQKcpFcCQP4S8X9T4UZ5KlvDJ\n" +
            "TW7uMsjRhSz4s1og7ZzOUU8mPxE5iDPktfLebME+7uQRTiCM8/lA/5ZaNto32H8u\n" +
            "DtZ8OAeudkQ+XTgZdQ/3uOZORx1nXKBZqCX2ODMnj7EUkjWb\n" +
            "-----END CERTIFICATE-----\n" +
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIFyTCCA7GgAwIBAgIJAIJ0/GphQL6sMA0GCSqGSIb3DQEBBQUAMHsxCzAJBgNV\n" +
            "BAYTAklOMQswCQYDVQQIDAJUUzESMBAGA1UEBwwJSHlkZXJhYmFkMSEwHwYDVQQK\n" +
            "DBhDb3JwdXMgU29mdHdhcmUgUHZ0IEx0ZC4xEzARBgNVBAsMCkNvcnB1cy1EUk0x\n" +
            "EzARBgNVBAMMCmNvcnB1cy5jb20wHhcNMTcwODI2MDcwODQ4WhcNMTgwODI2MDcw\n" +
            "ODQ4WjB7MQswCQYDVQQGEwJJTjELMAkGA1UECAwCVFMxEjAQBgNVBAcMCUh5ZGVy\n" +
            "YWJhZDEhMB8GA1UECgwYQ29ycHVzIFNvZnR3YXJlIFB2dCBMdGQuMRMwEQYDVQQL\n" +
            "DApDb3JwdXMtRFJNMRMwEQYDVQQDDApjb3JwdXMuY29tMIICIjANBgkqhkiG9w0B\n" +
            "AQEFAAOCAg8AMIICCgKCAgEA5v6jFJnZofzZ89APHFsgm0vpasyEdEKJ/0I0Cm2z\n" +
            "VVNGAWE3bUTTdEW6j5WeHPkb9B2ob7YbaXnI9HrbVWuFDtTR06QCccpJsEFSgQ6h\n" +
            "UykQD40AyPmrop+57zDaz4JVhVdTG+oZjja6tPZgvFg8SxXWiJzYplCYJ0aqfxt4\n" +
            "PH8GqPtw0KZSyfsI5oQDlhRSKvvW8P/LOQvMK35DxkhR163wiTwb57aF0gQ6kzvL\n" +
            "Bo446UnyhI4CmT3Z1ruvY1Sr6F76HP6mJy7xK746gEI5O9kHfIcMhMqi3h7+qGo/\n" +
            "G2+JmGdYY9u6llYERmuK5XVG1ImyRcjyUP981mZe/WWAOjPTQNn4sikpedRD899a\n" +
            "GVl+6hq094nhvI4oN+Pz5lkI78A6U7wJvoB1JD8T8Wdx3PqwMmxQCXbgY/vAn6kv\n" +
            "xYzMXZk0I3S39B1NZHOj5dz5/f3iO6XHsIV5CpJut9IzNgyOpwRhd4d8YhSGcTNm\n" +
            "tLFPiQLB2QU+EioijBiq2uhmOflf8VnxLfGNycU6Y3Gfp4cbSGkR7BbfcUzdVsjq\n" +
            "veaZuyKHSLXU/KsQJmrKe93mTqy7HzzwBLb8A0aopIXYnFUwLe5+Gmyu4pnwUWrh\n" +
            "Dmz5eVbiBBtUl7jYnIynQmtbik6hWf+D9hSjvsTPd4ya1444WVifT2MMV1Ws8A2B\n" +
            "jLkCAwEAAaNQME4wHQYDVR0OBBYEFMy07pYt8P1b3OHnrD5S9ZstRtJOMB8GA1Ud\n" +
            "IwQYMBaAFMy07pYt8P1b3OHnrD5S9ZstRtJOMAwGA1UdEwQFMAMBAf8wDQYJKoZI\n" +
            "hvcNAQEFBQADggIBAHLvOvL0HHrdLMClpv1oG1uI6oTySvErsvE1Hx9s8Gff2lC6\n" +
            "YSxflQIcAFpjfkLa1bz0MiYXhZ7skZoARvFHr3aviXsk0fs7j9yY0rzf2at0QS9J\n" +
            "3xcaVgeHtK+CFNd8y6NY7g8HWfOfTzJt5fgXYVXkp4NltecKCh/TtxIkitxKXrZr\n" +
            "TLnxg7w113SUjv0KucOqpM0dL/k4CDIbkQoXV3vT50utcirpxBFflwoAe1W8nFLF\n" +
            "poWKNtrMkoovYKjie2uN7eVlx5tQkK/gt08PsvHO4MXmmzyT+Ql+U2BmSqxj3GAy\n" +
            "e/FBSkOpEeuGPQxJZthJGXVYXvmgh9xw8dZWezDG680CaMwWzRkoE80V5myrjZ3j\n" +
            "wZQsnb6CefXPJ7MjjQZ5vtgRhlwyaQkY4jqa9MTQLPiFnA9H4Ys1ZYMo/EB4Kt/k\n" +
            "L82Hlfh8z+En63eAPJJEYNFZRhci6aEezsRtuLngIZxRipTNlphavcKnBdszHJ0M\n" +
            "zpSuXXMFFHVKnaMDhiuX3hnmjFP4qld5dZ4W2WT3GXyBOJwCWW2QVrXUNlduKzkq\n" +
            "q7GiBljEmNJzNIBDSlb0WMMwMaYyGuUNkayuLq6yJVUVElMogsFkNpyQ9CW6oV0s\n" +
            "jevtyiA83VRZBVTMfNRbCSvtOjoYFsfw7bR0gJkBYhF+SwX6vlvO87ltEjVP\n" +
            "-----END CERTIFICATE-----\n";
}
