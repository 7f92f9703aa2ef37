<?xml version="1.0" encoding="UTF-8"?>
<kategorit>
  <kategoria><emri>Top Channel</emri><linku>http://iptv-lists.example/live/1.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia></kategoria>
  <kategoria><emri>Klan</emri><linku>http://iptv-lists.example/live/2.m3u8</linku><fotografia>http://logo-host.example/logo5/kanal.png</fotografia></kategoria>
</kategorit>
