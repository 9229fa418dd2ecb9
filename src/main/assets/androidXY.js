/*
 * The page side of the app's JavaScript bridge. WebViewActivity injects this file into each page
 * it has loaded; XY is then the app's object (WebViewActivity.JsInteraction) with the methods below
 * added. A call XY.name(options) hands the app the options as JSON; the options object is kept in
 * XY.aArray[index] until the app answers it (success, callBack for aliPay, click for the navigation
 * bar's button) and drops it with XY.androidReset(index). showInfo, showError, showSuccess,
 * windowOpenStr, getCache, getSession, getConfig, delCache and clearSession are the app's own and
 * answer at once.
 */
(function () {
    if (typeof XY === 'undefined' || XY.aArray) {
        return; // not in the app, or already injected into this page
    }
    XY.aArray = [];
    XY.androidReset = function (index) {
        delete XY.aArray[index];
    };
    var methods = ['test', 'getUserInfo', 'showModal', 'showNotice', 'showLoading', 'hideLoading',
        'openDropdownRefresh', 'closeDropdownRefresh', 'refresh',
        'showNavigationBar', 'hideNavigationBar', 'setNavigationBarTitle', 'showNavigationBarLoading',
        'hideNavigationBarLoading', 'setNavigationBarTitleColor', 'setNavigationBarColor',
        'setImmersedStatusbar', 'setButtonListToNavigationBar',
        'windowOpen', 'redirectTo', 'windowClose', 'navigateBack', 'navigateTo',
        'getDeviceInfo', 'getAddressBook', 'getNetworkType', 'makePhoneCall', 'startPay', 'scanCode',
        'setClipboardData', 'getClipboardData', 'getScreenBrightness', 'setScreenBrightness',
        'vibrateLong', 'vibrateShort', 'aliPay', 'setCache', 'setSession', 'setConfig'];
    methods.forEach(function (method) {
        XY[method] = function (options) {
            var index = XY.aArray.length;
            XY.aArray[index] = options || {};
            XY.androidCallbackMethod(method, index, JSON.stringify(options || {}));
        };
    });
})();
