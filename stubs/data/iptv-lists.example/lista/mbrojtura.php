<?xml version="1.0" encoding="UTF-8"?>
<kanalet>
  <kanali><emri>Kanal privat</emri><linku>http://iptv-lists.example/live/privat.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia><ply>exo</ply></kanali>
</kanalet>
