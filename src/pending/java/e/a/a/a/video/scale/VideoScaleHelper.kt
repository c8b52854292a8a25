package e.a.a.a.video.scale
