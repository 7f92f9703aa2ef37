<?xml version="1.0" encoding="UTF-8"?>
<kanalet>
  <kanali><emri>Ballade</emri><linku>http://iptv-lists.example/film/ballade.mp4</linku><fotografia>http://logo-host.example/logo5/filma.png</fotografia><ply>film</ply></kanali>
  <kanali><emri>Komedi</emri><linku>http://iptv-lists.example/film/komedi.mp4</linku><fotografia>http://logo-host.example/logo5/filma.png</fotografia><ply>exofilm</ply></kanali>
</kanalet>
