// Reports the page's <video> element events to the app's bridge android_VideoPlayerEvents.
(function () {
  var bridge = window.android_VideoPlayerEvents;
  if (!bridge) return;
  function hook(video) {
    if (video.__androidHooked) return;
    video.__androidHooked = true;
    if (video.currentSrc) bridge.playerEvent('setVideoSource|' + video.currentSrc);
    video.addEventListener('loadstart', function () { bridge.playerEvent('setVideoSource|' + video.currentSrc); });
    video.addEventListener('play', function () { bridge.playerEvent('play'); });
    video.addEventListener('playing', function () { bridge.playerEvent('playing'); });
    video.addEventListener('pause', function () { bridge.playerEvent('pause'); });
    video.addEventListener('emptied', function () { bridge.playerEvent('clear'); });
    video.addEventListener('seeked', function () { bridge.playerSeeked(video.currentTime); });
    video.addEventListener('volumechange', function () { bridge.playerEvent(video.muted ? 'muted' : 'unmuted'); });
  }
  document.querySelectorAll('video').forEach(hook);
  new MutationObserver(function () { document.querySelectorAll('video').forEach(hook); })
    .observe(document.documentElement, { childList: true, subtree: true });
})();
