// The dashboard pages' side of the native bridge. A page asks the native side by navigating to
// garbevan://native/<controller>/<selector>?guid=<n>&...; the answer comes back as
// GarbevanConnect._postMessage($.parseJSON("<n>"), $.parseJSON("<reply>")). BACK runs history.back()
// only once $.localize.data.application is set, which the handshake on load does.
var $ = {parseJSON: function (text) { return JSON.parse(text); }, localize: {data: {}}};
var GarbevanConnect = {
	next: 1, callbacks: {},
	request: function (path, params, callback) {
		var guid = GarbevanConnect.next++, query = "guid=" + guid;
		for (var key in params) query += "&" + key + "=" + encodeURIComponent(params[key]);
		GarbevanConnect.callbacks[guid] = callback;
		location.href = "garbevan://native/" + path + "?" + query;
	},
	_postMessage: function (guid, reply) {
		var callback = GarbevanConnect.callbacks[guid];
		delete GarbevanConnect.callbacks[guid];
		if (callback) callback(reply);
	}
};
function show(id, text) { document.getElementById(id).textContent = text; }
window.onload = function () {
	GarbevanConnect.request("application/handshake", {offline_readable: "true"}, function (reply) {
		$.localize.data.application = reply;
		if (window.onHandshake) onHandshake(reply);
	});
};
