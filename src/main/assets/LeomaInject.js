/* window.Leoma, the page's side of the bridge; Leoma.getInjectJs fills in Config and Rights. */
(function () {
    var previous = window.Leoma || {};
    /* Handlers that answer after LeomaCore.Invoke has returned (session_set answers at once, but
       only this way): they are sent with interAction 2 and a callBack id, and their answer comes
       back through Leoma.CallBack(id, answer). */
    var later = {
        "Business.system_contacts": true,
        "Business.alipay_deal": true,
        "Business.sms_content": true,
        "DeviceApp.amap_location": true,
        "DeviceApp.geo_location": true,
        "FaceValidate.face_validate": true,
        "NativeComponent.choose_file": true,
        "NativeComponent.choose_file_upload": true,
        "NativeComponent.upload_file": true,
        "NativeScene.download_file": true,
        "NativeScene.image_picker": true,
        "NativeScene.image_pick_from_camera": true,
        "NativeScene.image_pick_from_gallery": true,
        "NativeScene.image_pick_with_dialog": true,
        "NativeScene.upload_multiple_images": true,
        "NativeStorage.session_set": true
    };
    var Leoma = {
        Config: { /*$1*/ },
        Rights: { /*$2*/ },
        /* status.code of an answer; the values of ResponseStatusCode. */
        Status: { Success: 0, Fail: 1, Error: 2, Cancel: 3, Deny: 4, Illegal: 5, Inaccuracy: 6, ErrorTip: 7 },
        Environment: previous.Environment,
        callbacks: previous.callbacks || {},
        seq: previous.seq || 0,
        /* Calls handler ("Type.func") with data; callback gets the answer
           {status: {code: n}, data: ...}, or null when the handler gave no answer. Returns the
           answer of a synchronous handler. */
        invoke: function (handler, data, callback) {
            var request = { handler: handler, data: data, interAction: 1 };
            if (later[handler]) {
                Leoma.seq += 1;
                request.interAction = 2;
                request.callBack = "cb" + Leoma.seq;
                Leoma.callbacks[request.callBack] = callback;
                window.LeomaCore.Invoke(JSON.stringify(request));
                return null;
            }
            var text = window.LeomaCore.Invoke(JSON.stringify(request));
            var answer = text ? JSON.parse(text) : null;
            if (typeof callback === "function") {
                callback(answer);
            }
            return answer;
        },
        CallBack: function (id, answer) {
            var callback = Leoma.callbacks[id];
            delete Leoma.callbacks[id];
            if (typeof callback === "function") {
                callback(answer);
            }
        }
    };
    window.Leoma = Leoma;
})();
