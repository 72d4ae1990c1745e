// Page side of the Quadaro app bridge: QuadaroBridge.send({cmd: ...}) and QuadaroBridge.onMessage(fn).
(function () {
  if (window.QuadaroBridge) return;
  var listeners = [];
  function receive(data) {
    var msg = data;
    try { if (typeof data === 'string') msg = JSON.parse(data); } catch (e) {}
    listeners.forEach(function (fn) { try { fn(msg); } catch (e) {} });
    try { window.dispatchEvent(new CustomEvent('quadaro', { detail: msg })); } catch (e) {}
  }
  window.__adrRecv = receive;
  var channel = window.QuadaroApp;
  if (channel && channel.postMessage) channel.onmessage = function (event) { receive(event.data); };
  window.QuadaroBridge = {
    send: function (cmd) {
      var text = typeof cmd === 'string' ? cmd : JSON.stringify(cmd);
      if (channel && channel.postMessage) channel.postMessage(text);
      else if (window.QuadaroAppNative) window.QuadaroAppNative.postMessage(text, window.__quadaroKey);
    },
    onMessage: function (fn) { listeners.push(fn); }
  };
})();
