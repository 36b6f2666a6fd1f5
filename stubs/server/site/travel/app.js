/* Stand-in H5 script: the page's side of the bridge (window.Leoma, injected by the app). */
window.AppBack = function () {
    history.back();
};
window.onCropWxPaySuccess = function () {
    location.href = "payTransfer.html?result=success";
};
window.onCropWxPayFail = function (code) {
    location.href = "payTransfer.html?result=fail&code=" + code;
};
if (window.Leoma) {
    Leoma.invoke("AppNavigator.frame_title", "Travel");
    Leoma.invoke("DeviceApp.app_info", null, function (answer) {
        if (answer && answer.status.code === Leoma.Status.Success) {
            document.getElementById("app").textContent =
                "App " + answer.data.app_version + " on " + answer.data.platform;
        }
    });
}
