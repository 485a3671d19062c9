/*
 * Exercises the project's AES and MD5 helpers against fixed sample configuration text and writes
 * every result to the log under Constants.TAG. getAesResult encrypts one large JSON configuration
 * with the key from KeyGenerator.generateAesKey, logs the ciphertext and then calls aesDecryt,
 * which decrypts its own embedded ciphertext with a freshly obtained key and logs the plaintext.
 * getMd5Result hashes several standalone JSON fragments and logs each digest under a label. The
 * class holds no fields, so calls share no state and need no particular order. Decryption succeeds
 * only if generateAesKey yields the same key that produced the embedded ciphertext.
 */
package xyz.calretra.ad.tool.test;

import xyz.calretra.ad.constants.Constants;
import xyz.calretra.common.tool.LogUtil;
import xyz.calretra.common.tool.security.AesUtil;
import xyz.calretra.common.tool.security.KeyGenerator;
import xyz.calretra.common.tool.security.MD5Util;

/**
 * Two static helpers and one instance method make up the class, so getMd5Result is the only member
 * that needs a Test object before it can be called.
 */
public class Test {

    // Decrypts a fixed sample payload; the argument is not used.
    public static String aesDecryt(String request){
        // The key is fetched again on each call rather than passed in, so this decryption depends
        // on generateAesKey returning the key the embedded text was encrypted with. The literal is
        // taken as AesUtil expects its input, and any edit to it changes or breaks the decrypted
        // result.
        String str = AesUtil.decrypt(KeyGenerator.generateAesKey(),
                "cV8mFaa6hw7xhVrrqLQRLvrLIMETMZuaezTNiYZ5UhCjQgij8K35Twc+KR3J1F9xzl/oSXSaClJM7KNQbwsY8WSmj0ZI+mwTK4PeQfK5DaBmsm/d/YPgfLxGiY0912nQoFqS4NYm/hDvDZuZ0//hsramyS0moDOiPSQBL0hUuFmX2fIWbexdQqvC9SXHUI+EjdD4R6yEf07p46XXUbx+7NnG+H82NgxKMKR6os/+KfGbT3+bzr6+2WNFqbHb+wGeuXMsY+/2kb5a/h6EvsrEClsBFxYJXz9GIov1WTtUFPYhdQoP5XUDoGWIo8Zdf6KUKQSMv2nbqyMB84cPjrV6OVXTxfYFEZBX8yzkQn+ODQQSSV49H0WI053jmenkCX9s7R+/T+PSeO8Qd9wq0kiqqCUUE7dcrkN839e43nuZ3VoY7OoF3MaRvnyIDCXjklYtUX8Nj8bwGi5VqduJ0dkFjTL0mHhzYKUg3l4Uet3eAJrA+Q/emBESIDxFOBILs7e9CUd5ME+QTaGCgQqfvn3KAKK1qMbJBlj8LoheGqfGin0bALWmGKO4mHVxATqyxS2RPJGu70hfJLb3LWwJPC0RObzW6FnSIRKVz34PODduZnJCCth9fvNR7SzK+E88rX7NlfdVHliL0as7Yq1rk86uHO/iTy1cQCgFNG0aaf9BvAk9PdvU0cXN0GVXBa0zlb26ab8F20cTf+uNvhGNdx1zd65gnnaUBW3P4aeHrHqzqDN6tMuNmLMHrRHTZraxo9oHG+/vOCJQ81c/bOKsb8UYRZ9/uCGOdas1tEE6UPabcIO99Fu4cmNU4d1PS+EuPzMlum+qCD/AQ+qniVMraxgyfzEa573Ntaq5OLUuv1c2PNVUMHOkRffRanKrxqXorJOQ5yFVkIanN9XKsbSMUnnxXrl6e8AvMz6Vb7wktW+3aW2y4w5AZ0yU5/HZwHzUwuc/lIG8Vr8cjI0bUOmG5XPOQjDTZCD3q7N7tVkRA+44vE5/RmhRjrzwll1C/q/pkFs7JOCDlFr/dtsIRCMWUltuS1UIjavhuW9zZCFHcoDhjJNrjZLcL+EOUswbbeK4x5B55XFawkPzR9tRJ7B+O3TvXFxtB4Q4cZR8K8I085qSlySnrJIrhAhic2gjh1rBRLDkoIdpG1ySOLCD3N2cCtoYj7yotu8KP/hgGRfecVV7eGypmxCJbIGlFxvObGeBgw/Gvart0Jd4QB2t0vnAL7Cev1cPqVDsnTcxWxUsSZNWyTFxmS8OZXAjkhRhnQjH4sKlFB0Zf1qJd6B9Op2Ww+NiskJeNZY3/qhBROYatVSugpsYm/COHEkxwIQd7IH9QVqkAepjuf2gdRc5jcdfmqm9D1VIM+En6X0seuAV8ECHrQTOqELbazRKmk6ynyw37x7yH+FMFQ4Bvpu+pIpzeGkxX1ZsYZ6GiA1fKuzST+SeHQXKPemrFETvxbFeQg/XTu0Re7JGU/EIIBwJidVOQWmm1f5c/L7R565FtbMEWYfzwP6WkSKivOyWS81fx8Ul5D6LIKl7B23Q9TScvEvUIeFn53wB/TxU23bIDTPcRaWbQoDmPlte3LuTvMc4/YkSaszGAWhV4ruvxiLJAHFwhW/ITftMtIRycliLSC4nzVvh4m9ylrjkAmFi7WL8oEEMBzY/ss4k54BP1E5F+2u6IbAxPaj01n5Lgn6E7BYGf/OI5ZCEgb6g+Vt2UHunZH3r+eV8cNNdau+X+tURj4dhdagdS+PVjfm+7kssOT5hSmTeEUSsGJ08xX1pWu8v62BeU9Rx2CB/M1hOboknWAHQbgxbEfPNsjpOm6IbgIBU1INTKEWFeUkFzVbuzvRpVjq+T0q53xTdMEnx/wkHln/kzpZbzSp1kO2Ciswf/hZmpTsOhHPUBRximShd6SjHSn4twcnc2oCurPXl3msSwfKO6Nv/sMs4KCl7t7KLNV+pUmDzdlXuoHjK8zLZfUcqDvwySXbGm6Gcrk5eixjYyMqiUY6jXvm+S17bsInH9l5Yav8oNMgE7R01oEfEhj9MTwqEe1w+p4QyZwnxo/ZcB16Ro4Sdar85jV/trt6ESJ8p5cnLjWQ/pyqFj7DXGmvSVriqjf+LCWb6RhZf+NqU/W4nPsKnz8zpoXBOUf6moqm6YtRTHHVzI0an9O8Hz/oH6+vawCZNFtsOcivqqCT/niq1vJFKf1pfVHRteKwdHbnIU/bf0wwNX4KplBAA/FthY8yF+/YbTT5y7fDpL/QleljGAFQ0uox6vYqFTjH1kvTVqa8ADveCgVcdazvAPmTxTsaxBDYf4kqxmxukAUhKTCY+hHoIXXEThoZj8Z1JNs9/BfnZR3lQ5D03aV+1eOdKu4AcueW+Zhe2mdxO6v6zQRZcpxwl0dxOU/9gqG9oMw8OT+phNKkMb9a4PWFimM/UGjMaHTM+d7JmiokL6xJkjMGNHIPJpYvSSxKOO9Vn/Y5RBKf+2CT89BxNV9Nu950sIFhoF/EIrFBRNEzN7rz67UAJT21LMZmKMQXYddjBlLQafRIq8q8uYJBZ2Y8h2vt34GJQe/+dVRFXAnfLWvyBlzUxlt8exxc2xLx8l8Ll/GMJcpeEGqHKIBjiF8iXkopupveYcMYiocdU3GuApu0cKJb2kXJwqCWr4ExqiJlxHxUbhFGGswL98PnIUetqPiXhmN9SClvFjpaXv2Jf5QrAqtf+pQWmZW9JzaFm/F/A/96ndVNhNr2E+d+QhdeoQ4v1OGn6f2cZbVLmIvPwKc9/HVVY2WeyzEc0LVnaY+0K3MUWRbJzUWWCC5AcMXPyI+QI3CH5TabrRdFiWyzPYmLz1hnm1HkpzahKvxqI33rVus7640O4V/t6BNUPkG6K2UmqIbRWkRViXRs4gKNAGMLuoROymFs/uDY0uHxEUnIUSEGTnuId6KkcQyKJzabUmKGFT7elXhRgO2UVXVaAPNA7mtO+xtUyBFObobsj472MKwq05pFrCkXdxc1qaqiISG+C6Zs6JjXImGgRTofD+WmP2HXyDrKze/QP0TYvLslaD48pGr8AlxynehaWoq141KAZrFdwOxUFC5pzojOMwL208F4bNsDb751J/WeDjkhs464oZQnbYrMDhM57aiClnJDJjvhA7fgOdw0rdalatgeP47DhEeKbcpB0bDC25SZ/rrIJbIkwQ9j7bzGx8OH2KmWR0v2AWhF1CtqKkaQnjn76YtCj8bJOcKSxcEUcSUUknjqQtJmCTBHZAnii5QER5sLJkgBaU0Ll9s4Ooq3tAcy2eq+rKmrdm1fDUehbaauRSUJNuOcyN6AaU3rMg8tqY7Wz49cedepJQj3vdQwwK6lKjAJ+TlxDrnh6QZiYiyeIYXOyJDDgQOlE2C+nIlNUX+ksj+LxjsBhlSxNPCqBXZKfXe+hMyPp9mUaAfSBccGRzU5UfAs3N99vmfDvba77F4kHeGvzRwhi1oAsZtMaZW3nZ0ffMtCQ1f/hIwEk3vBd72I9H+/b5yPAlMGGZCefLQC20WE6jsibjT73dQaryC+UXRrmVd8Urxw3WwKRPrUVi78pG7H9x4xWvR8+VPE7aaqwQwQWclrqwkgRLZsW7XoM3qJX5FAv+OTbGXinKIykBFUHswrM9JThKqsGVjn//hAZspKKU4qavy1cVlw+fNWDWxmmUeK55MwqqNHRTg426YDOf6wETyrdGpHI7YlJvqbQCYPEinCGjzJ66klX1OB1f3pHcTid2PDwHrP6030fuJaezexUBAXpTpq1rOEKRVrft0w8+LbJbvMLlAZJqlzcmpF4+zNCsRDhog+jMONZr5TqREVSwWzROXj0UocLv/V3fMsw1my+REgSag7i6vV5gTGCxXLikPT7dxa+TiB2VUHEKbC68DnLGK5iBqvTJJ6rHZhGaC3ZMhD3YTaYDIo3k8uUmWtuFsGEJXMEcv0rgVe/Y6Q+b196g1rhUn3lrrNX1LLKKvGDjNGw7v6UPsVfaD7NFkRqNceznh2FRF0grlbPSkJb262RTs6824a8zNRM3CsWgq5/OrrOh7qvGD+Rut");
        // The plaintext is logged in full before it is returned, so it appears in the log even
        // when a caller ignores the return value.
        LogUtil.i(Constants.TAG, "aesDecryt : "+str);

        // Returns whatever AesUtil.decrypt produced for the embedded text, independent of the
        // request argument.
        return str;
    }

    /**
     * Builds a sample configuration whose sections (template, update, preload, task, requestUrl,
     * strategy, statistics) each sit next to a matching "...MD5" string field, encrypts it and
     * returns the ciphertext. It also runs aesDecryt as a side step so that both an encrypted and
     * a decrypted sample reach the log in one call.
     */
    public static String getAesResult() {
        // The tabs and newlines in the concatenated literal belong to the plaintext, so
        // reformatting the JSON changes the ciphertext even when the data stays the same. Inside
        // the literal, maxExpireTime is 36000000 and expireTime is 1800000, a ratio of 20. The two
        // strategy.splash entries give eventCode once as the string "10000" and once as the number
        // 10000, so a parser reading this text must accept both forms. Placeholders such as
        // __OAID__ are left in the URLs as literal text for later substitution.
        String result = AesUtil.encrypt(KeyGenerator.generateAesKey(), "{\n" +
                "\t\"template\": [{\n" +
                "\t\t\"renderId\": \"10001\",\n" +
                "\t\t\"adType\": \"splash\",\n" +
                "\t\t\"interactionId\": \"10001\"\n" +
                "\t}],\n" +
                "\t\"updateMD5\": \"344E097797BBB40BDCE662B3DF3FDD25\",\n" +
                "\t\"update\": {\n" +
                "\t\t\"checkInterval\": 600,\n" +
                "\t\t\"expireTime\": 1800000,\n" +
                "\t\t\"maxExpireTime\": 36000000\n" +
                "\t},\n" +
                "\t\"preload\": [{\n" +
                "\t\t\"type\": 1\n" +
                "\t}],\n" +
                "\t\"requestUrlMD5\": \"7ACEC214CE012996EE22C4716D33A7F7\",\n" +
                "\t\"statisticsMD5\": \"782700D28058FCE2093C039DF91FEBEC\",\n" +
                "\t\"task\": [{\n" +
                "\t\t\t\"taskReport\": 1,\n" +
                "\t\t\t\"taskType\": 1,\n" +
                "\t\t\t\"pkgs\": [{\n" +
                "\t\t\t\t\t\"linkId\": \"10014\",\n" +
                "\t\t\t\t\t\"link\": \"com.baidu.searchbox\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"linkId\": \"10047\",\n" +
                "\t\t\t\t\t\"link\": \"com.jd.jrapp\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"linkId\": \"10002\",\n" +
                "\t\t\t\t\t\"link\": \"com.taobao.taobao\"\n" +
                "\t\t\t\t}\n" +
                "\t\t\t],\n" +
                "\t\t\t\"delay\": 60000,\n" +
                "\t\t\t\"count\": 2,\n" +
                "\t\t\t\"reportUrl\": \"http://api-host.example/api/v1/monitor/sendLog\"\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"taskReport\": 1,\n" +
                "\t\t\t\"taskType\": 2,\n" +
                "\t\t\t\"delay\": 60000,\n" +
                "\t\t\t\"taskUrls\": [{\n" +
                "\t\t\t\t\t\"randomTime\": 1000,\n" +
                "\t\t\t\t\t\"nextTime\": 1000,\n" +
                "\t\t\t\t\t\"implement\": \"get\",\n" +
                "\t\t\t\t\t\"url\": \"https://wcp.taobao.com/adstrack/track.json?action=2&channel=2200803434857&advertisingSpaceId=1693217&taskId=1981891941&adid=1001&cid=1001&oaid=__OAID__&oaidMd5=__OAID_MD5__&app=1&callbackUrl=http%3A%2F%2Fstat-host.example%2Fv1%2Ffeedback%2Flog%2Fmeituan%3Foaid%3D__OAID__%26campaign_id%3D__CAMPID__%26order_id%3D__ORDERID__%26ad_id%3D__ADID__%26space_id%3D__PLACEID__%26adx_space_id%3D__ADXPLACEID__\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"randomTime\": 1000,\n" +
                "\t\t\t\t\t\"nextTime\": 1000,\n" +
                "\t\t\t\t\t\"implement\": \"post\",\n" +
                "\t\t\t\t\t\"url\": \"http://api-host.example/api/v1/monitor/sendTaskLog\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"randomTime\": 1000,\n" +
                "\t\t\t\t\t\"nextTime\": 1000,\n" +
                "\t\t\t\t\t\"implement\": \"deeplink\",\n" +
                "\t\t\t\t\t\"url\": \"tbopen://m.taobao.com/tbopen/index.html?source=auto&action=ali.open.nav&module=h5&bootImage=0&spm=2014.ugdhh.2200803434448.227712-1780325-1717650448&activity_id=522092901&bc_fl_src=growth_dhh_2200803434448_227712-1780325-1717650448&materialid=227712&afc_route=1&h5Url=https%3A%2F%2Fpages.tmall.com%2Fwow%2Fa%2Fact%2Ftmall%2Fdailygroup%2F2811%2Fwupr%3Fwh_pid%3Ddaily-276099%26subSource%3Dwt%26disableNav%3DYES%26spm%3D2014.ugdhh.2200803434448.227712-1780325-1717650448%26activity_id%3D522092901%26bc_fl_src%3Dgrowth_dhh_2200803434448_227712-1780325-1717650448\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"randomTime\": 1000,\n" +
                "\t\t\t\t\t\"nextTime\": 1000,\n" +
                "\t\t\t\t\t\"implement\": \"webView\",\n" +
                "\t\t\t\t\t\"url\": \"http://www.baidu.com\"\n" +
                "\t\t\t\t}\n" +
                "\t\t\t],\n" +
                "\t\t\t\"count\": 2,\n" +
                "\t\t\t\"reportUrl\": \"http://api-host.example/api/v1/monitor/sendLog\"\n" +
                "\t\t}\n" +
                "\t],\n" +
                "\t\"strategyMD5\": \"2A547B580C6AD573D496305796557926\",\n" +
                "\t\"requestUrl\": {\n" +
                "\t\t\"configUrl\": \"http://api-host.example/api/v1/config/get/test\",\n" +
                "\t\t\"adUrl\": \"http://api-host.example/api/v1/ad/get/test\"\n" +
                "\t},\n" +
                "\t\"preloadMD5\": \"4B29695AE0FF3CCBB3FB6839231513DD\",\n" +
                "\t\"strategy\": {\n" +
                "\t\t\"splash\": [{\n" +
                "\t\t\t\t\"minTime\": 3000,\n" +
                "\t\t\t\t\"frequency\": [{\n" +
                "\t\t\t\t\t\"eventCode\": \"10000\",\n" +
                "\t\t\t\t\t\"relativeTime\": 60000,\n" +
                "\t\t\t\t\t\"absoluteTime\": [\n" +
                "\t\t\t\t\t\t12,\n" +
                "\t\t\t\t\t\t24\n" +
                "\t\t\t\t\t],\n" +
                "\t\t\t\t\t\"count\": 5\n" +
                "\t\t\t\t}]\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"minTime\": 3000,\n" +
                "\t\t\t\t\"frequency\": [{\n" +
                "\t\t\t\t\t\"eventCode\": 10000,\n" +
                "\t\t\t\t\t\"relativeTime\": 60000,\n" +
                "\t\t\t\t\t\"absoluteTime\": [\n" +
                "\t\t\t\t\t\t0,\n" +
                "\t\t\t\t\t\t11\n" +
                "\t\t\t\t\t],\n" +
                "\t\t\t\t\t\"count\": 5\n" +
                "\t\t\t\t}]\n" +
                "\t\t\t}\n" +
                "\t\t]\n" +
                "\t},\n" +
                "\t\"templateMD5\": \"7E8AFB86E1C016ED2E0E973BD38FFF04\",\n" +
                "\t\"lastUpdateTime\": 1600000000,\n" +
                "\t\"statistics\": {\n" +
                "\t\t\"event\": [{\n" +
                "\t\t\t\"codes\": [\n" +
                "\t\t\t\t10001,\n" +
                "\t\t\t\t10002,\n" +
                "\t\t\t\t10003,\n" +
                "\t\t\t\t10004\n" +
                "\t\t\t],\n" +
                "\t\t\t\"checkInterval\": 60000,\n" +
                "\t\t\t\"uploadUrl\": \"https://wcp.taobao.com/adstrack/track.json?action=1&channel=2200803434857&advertisingSpaceId=1693217&taskId=1981891941&adid=1001&cid=1001&oaid=__OAID__&oaidMd5=__OAID_MD5__&app=1\",\n" +
                "\t\t\t\"count\": 10,\n" +
                "\t\t\t\"eventType\": 1\n" +
                "\t\t}],\n" +
                "\t\t\"crash\": {\n" +
                "\t\t\t\"crashUrl\": \"https://wcp.taobao.com/adstrack/track.json?action=1&channel=2200803434857&advertisingSpaceId=1693217&taskId=1981891941&adid=1001&cid=1001&oaid=__OAID__&oaidMd5=__OAID_MD5__&app=1\"\n" +
                "\t\t}\n" +
                "\t}\n" +
                "}");
        // Logs the ciphertext before the decrypt step so the log records the encrypted form first.
        LogUtil.i(Constants.TAG, "aesResult : "+result);
        // Only the logging inside aesDecryt matters here: its return value is dropped, and it
        // works on its own embedded text, not on result.
        aesDecryt(result);
        // The caller gets the ciphertext from the encrypt call above, not the decrypted sample.
        return result;

    }

    /**
     * Computes MD5 digests of six labelled fragments (update, requestUrl, strategy, preload,
     * template, statistics) and only logs them, returning nothing. The digest covers the exact
     * characters, including indentation, tabs and newlines. Two fragments with the same data but
     * different spacing or key order therefore log different values.
     */
    public void getMd5Result(){
         // This update fragment lists expireTime, maxExpireTime and checkInterval in that order
         // with its own spacing. The update section inside getAesResult starts with checkInterval,
         // so the two texts differ and their digests are not interchangeable.
         LogUtil.i(Constants.TAG, "updateMd5 : "+MD5Util.md5("{\n" +
                 "\t\t\"expireTime\":1800000,\n" +
                 "\t    \"maxExpireTime\":36000000,\n" +
                 "\t    \"checkInterval\":600\n" +
                 "\t}"));

        // The configUrl and adUrl values here differ from those in the requestUrl section of
        // getAesResult, so this digest is for this text alone.
        LogUtil.i(Constants.TAG, "requestMd5 : "+MD5Util.md5("{\n" +
                "        \"configUrl\":\"sdk-host.example/configurator\",\n" +
                "        \"adUrl\":\"sdk-host.example/adUrl\"\n" +
                "    }"));


        // The // notes and trailing commas inside this literal are ordinary characters of the
        // hashed string. Editing or removing any of them changes the logged strategyMd5. The
        // fragment uses the key eventType where the strategy section of getAesResult uses
        // eventCode.
        LogUtil.i(Constants.TAG, "strategyMd5 : "+MD5Util.md5("{\n" +
                "\t    \"splash\":[\n" +
                "\t\t\t{\n" +
                "\t            \"frequency\":[\n" +
                "\t                {\n" +
                "\t                    \"eventType\":10000,//事件码\n" +
                "\t                    \"relativeTime\":60000,//设置相对时间\n" +
                "\t\t\t\t\t\t\"absoluteTime\":[12, 24],//设置绝对时间\n" +
                "\t                    \"count\":5,//次数\n" +
                "\t                }\n" +
                "\t            ],\n" +
                "\t            \"minTime\":3000//最小请求时长\n" +
                "\t        },\n" +
                "\t\t\t{\n" +
                "\t            \"frequency\":[\n" +
                "\t                {\n" +
                "\t                    \"eventType\":10000,//事件码\n" +
                "\t                    \"relativeTime\":60000,//设置相对时间\n" +
                "\t\t\t\t\t\t\"absoluteTime\":[0, 11],//设置绝对时间\n" +
                "\t                    \"count\":5,//次数\n" +
                "\t                }\n" +
                "\t            ],\n" +
                "\t            \"minTime\":3000//最小请求时长\n" +
                "\t        }\n" +
                "\n" +
                "\t    ]\n" +
                "\t}"));


        // Hashes a one-element array with type 1. It carries the same data as the preload section
        // of getAesResult, but its whitespace is different.
        LogUtil.i(Constants.TAG, "preLoadMd5 : "+MD5Util.md5("[\n" +
                "        {\n" +
                "            \"type\":1\n" +
                "        }\n" +
                "    ]"));

        // Lists adType before renderId, while the template entry in getAesResult puts renderId
        // first. Key order is part of the hashed text, so this digest follows this ordering only.
        LogUtil.i(Constants.TAG, "templateMd5 : "+MD5Util.md5("[\n" +
                "\t\t{\n" +
                "\t\t\t\"adType\":\"splash\",\n" +
                "\t\t\t\"renderId\":\"10001\",\n" +
                "\t\t\t\"interactionId\":\"10001\"\n" +
                "\t\t}\n" +
                "\t]"));

        // Unlike getAesResult, which keeps task at the top level next to statistics, this fragment
        // nests the event, task and crash sections in one object. The digest therefore covers all
        // three together. The text is hashed exactly as written, with the blank lines inside the
        // taskUrls entries included.
        LogUtil.i(Constants.TAG, "statisticsMd5 : "+MD5Util.md5("{\n" +
                "        \"event\":[\n" +
                "            {\n" +
                "                \"codes\":[\n" +
                "                    10001,\n" +
                "                    10002,\n" +
                "                    10003,\n" +
                "                    10004\n" +
                "                ],\n" +
                "                \"checkInterval\":60000,\n" +
                "                \"uploadUrl\":\"sdk-host.example/event\",\n" +
                "                \"eventType\":1,\n" +
                "                \"count\":10\n" +
                "            }\n" +
                "        ],\n" +
                "        \"task\":[\n" +
                "            {\n" +
                "                \"taskType\":1,\n" +
                "                \"taskReport\":1,\n" +
                "                \"pkgs\":[\n" +
                "\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\"linkId\":\"10000\",\n" +
                "\t\t\t\t\t\t\"link\":\"tbopen://\"\n" +
                "\t\t\t\t\t}\n" +
                "                \"delay\":60000,\n" +
                "                \"count\":2,\n" +
                "                \"taskUrls\":[\n" +
                "\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\"implement\":\"get\",\n" +
                "\t\t\t\t\t\t\"url\":\"http://task1\",\n" +
                "\t\t\t\t\t\t\"nextTime\":1000,\n" +
                "\t\t\t            \"randomTime\":1000\n" +
                "\n" +
                "\t\t\t\t\t},\n" +
                "\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\"implement\":\"post\",\n" +
                "\t\t\t\t\t\t\"url\":\"http://task3\",\n" +
                "\t\t\t\t\t\t\"nextTime\":1000,\n" +
                "\t\t\t            \"randomTime\":1000\n" +
                "\n" +
                "\t\t\t\t\t},\n" +
                "\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\"implement\":\"deeplink\",\n" +
                "\t\t\t\t\t\t\"url\":\"tbope://\",\n" +
                "\t\t\t\t\t\t\"nextTime\":1000,\n" +
                "\t\t\t            \"randomTime\":1000\n" +
                "\n" +
                "\t\t\t\t\t},\n" +
                "\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\"implement\":\"webView\",\n" +
                "\t\t\t\t\t\t\"url\":\"http://www.baidu.com\",\n" +
                "\t\t\t\t\t\t\"nextTime\":1000,\n" +
                "\t\t\t            \"randomTime\":1000\n" +
                "\t\t\t\t\t}\n" +
                "                ],\n" +
                "                \"reportUrl\":\"sdk-host.example/task\"\n" +
                "\n" +
                "        ],\n" +
                "        \"crash\":{\n" +
                "            \"crashUrl\":\"sdk-host.example/carsh\"\n" +
                "        }\n" +
                "    }"));
    }
}
